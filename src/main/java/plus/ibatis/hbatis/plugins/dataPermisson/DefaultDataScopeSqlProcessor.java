package plus.ibatis.hbatis.plugins.dataPermisson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Parenthesis;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SubSelect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import plus.ibatis.hbatis.plugins.InnerInterceptorContext;

/**
 * 数据权限SQL处理器默认实现类
 * 
 * 该类负责处理SQL中的数据权限相关逻辑，通过解析SELECT语句并添加数据权限条件
 * 来修改原始SQL语句的处理逻辑。主要功能包括：
 * 
 * 1. 解析SELECT语句中的表和连接信息
 * 2. 根据数据权限定义在SQL的WHERE子句中添加相应条件
 * 3. 处理子查询和多种查询场景下的数据权限过滤
 * 4. 支持单值和多值的权限过滤条件
 * 
 *
 */
public class DefaultDataScopeSqlProcessor implements DataScopeSqlProcessor {
	
	private static final Logger logger = LoggerFactory.getLogger(DefaultDataScopeSqlProcessor.class);

	/**
	 * 处理SQL的SelectBody，添加数据权限过滤条件
	 * 
	 * 该方法是数据权限处理的核心实现，通过解析SELECT语句的结构，
	 * 在WHERE子句中添加相应的数据权限过滤条件。
	 * 
	 * @param selectBody SELECT语句体
	 * @param scopeDefine 数据权限定义
	 * @param ctx 拦截器上下文，用于标记SQL是否被修改
	 * @throws JSQLParserException SQL解析错误时抛出
	 */
	@Override
	public void process(final SelectBody selectBody, final DataScopeDefine scopeDefine,final InnerInterceptorContext ctx) throws JSQLParserException {
		// Null means the body was not a PlainSelect and nothing was touched; an empty list means
		// it was walked but no condition was added, so only a non-empty list marks the SQL as
		// changed.
		List<String> segs = processSelectBody(selectBody, scopeDefine);
		if (segs != null && segs.size() > 0) {
			ctx.setSqlChanged(true);
		}
	}
	
	/**
	 * 处理SELECT语句体，递归处理子查询和表连接
	 * 
	 * 该方法通过递归的方式处理SELECT语句，能够处理复杂的查询场景，
	 * 包括子查询、表连接等情况，确保数据权限过滤条件能够正确添加到所有相关的查询中。
	 * 
	 * @param selectBody SELECT语句体
	 * @param scopeDefine 数据权限定义
	 * @return 添加的SQL片段列表
	 * @throws JSQLParserException SQL解析错误时抛出
	 */
	public List<String> processSelectBody(SelectBody selectBody, DataScopeDefine scopeDefine) throws JSQLParserException {
		// Only PlainSelect is rewritten; any other SelectBody returns null and is left unfiltered.
		if (!(selectBody instanceof PlainSelect)) {
			return null;
		}
        List<String> allSegs = new ArrayList<>();

        PlainSelect plainSelect = (PlainSelect) selectBody;
        FromItem fromItem = plainSelect.getFromItem();
        List<Join> joins = plainSelect.getJoins();

        // Set once a table has received conditions; the tables after it then take only the
        // definitions whose alias names them, so a definition without an alias applies once.
        boolean isProcessedTable = false;
        
        // 1. 处理FROM子句
        if (fromItem instanceof SubSelect) {
            SubSelect subSelect = (SubSelect) fromItem;
            // A derived table gets its own WHERE, so its conditions go inside the subquery rather
            // than into the outer one.
            List<String> segs = processSelectBody(subSelect.getSelectBody(), scopeDefine);
            if (segs != null) {
            	allSegs.addAll(segs);
            }
        } else if (fromItem instanceof Table) {
        	List<String> segs = setWhere(plainSelect, (Table) fromItem, scopeDefine);
            if (segs != null) {
            	isProcessedTable = true;
            	allSegs.addAll(segs);
            }
        }

        // 2. 处理JOIN子句
        if (joins != null) {
            for (Join join : joins) {
                FromItem rightFromItem = join.getRightItem();
                if (rightFromItem instanceof SubSelect) {
                    SubSelect subSelect = (SubSelect) rightFromItem;
                    List<String> segs =  processSelectBody(subSelect.getSelectBody(), scopeDefine);
                    if (segs != null) {
                    	allSegs.addAll(segs);
                    }
                } else if (rightFromItem instanceof Table) {
                	List<String> segs = setWhere(plainSelect, (Table) rightFromItem, isProcessedTable ? aliasedDefine(scopeDefine) : scopeDefine);
                    if (segs != null) {
                    	isProcessedTable = true;
                    	allSegs.addAll(segs);
                    }
                }
            }
        }
        
        // Empty, not null, when this PlainSelect was walked and nothing matched; callers tell the
        // two cases apart.
        return allSegs;
    }

    /**
     * 只保留设置了表别名的数据权限定义
     * 
     * @param scopeDefine 数据权限定义
     * @return 仅含有别名定义的数据权限定义
     */
    private DataScopeDefine aliasedDefine(DataScopeDefine scopeDefine) {
        DataScopeDefine define = new DataScopeDefine();
        for (DataScopeDefine.Definition dc : scopeDefine.getDefinitions()) {
            if (!isEmpty(dc.getColumnAlias())) {
                define.addDefinition(dc);
            }
        }
        return define;
    }

    /**
     * 在SELECT语句的WHERE子句中添加数据权限过滤条件
     * 
     * 该方法将数据权限条件添加到现有的WHERE子句中，使用AND连接符。
     * 如果原SQL没有WHERE子句，则创建新的WHERE条件。
     * 
     * @param plainSelect 简单的SELECT语句对象
     * @param table 要添加条件的表对象
     * @param scopeDefine 数据权限定义
     * @return 添加的SQL片段列表
     * @throws JSQLParserException SQL解析错误时抛出
     */
	private List<String> setWhere(PlainSelect plainSelect, Table table, DataScopeDefine scopeDefine) throws JSQLParserException {
		List<String> sqlSegs = createExpressions(table, scopeDefine);
		// Null here, not an empty list, lets processSelectBody know this table added nothing.
		if (sqlSegs == null || sqlSegs.isEmpty()) {
			return null;
		}
		Expression where = plainSelect.getWhere();
		if (where == null) {
			plainSelect.setWhere(CCJSqlParserUtil.parseCondExpression(sqlSegs.get(0))); // 设置第一个where
		} else {
			// 已经存在where，加括号后再追加，避免条件只约束 OR 的最后一个分支
			plainSelect.setWhere(new AndExpression(new Parenthesis(where), CCJSqlParserUtil.parseCondExpression(sqlSegs.get(0)))); // 设置第一个where
		}
		// Each further segment wraps the tree built so far, giving (((w) AND s0) AND s1) AND s2 for
		// three segments.
		for (int i=1;i< sqlSegs.size();i++) {
			// 追加其余条件
			plainSelect.setWhere(new AndExpression(plainSelect.getWhere(), CCJSqlParserUtil.parseCondExpression(sqlSegs.get(i))));
		}
		
		return sqlSegs;
	}
	
	/**
     * 根据表信息和数据权限映射创建SQL表达式
     * 
     * 该方法根据当前的数据权限上下文，为每个有效的数据权限创建相应的
     * SQL过滤条件表达式。根据权限值的数量和类型，生成不同的SQL条件：
     * 1. 单值：column = 'value'
     * 2. 多值：column in ('value1','value2',...)
     * 
     * @param table 目标表
     * @param scopeDefine 数据权限定义
     * @return SQL表达式字符串列表
     */
	protected List<String> createExpressions(Table table,DataScopeDefine scopeDefine) {
        List<String> sqlSegs = new ArrayList<>();
		// The values come from DataScopeContext, not from scopeDefine; scopeDefine only maps each
		// key to a column, and keys without a definition are skipped.
		Map<String, ?> profiles = DataScopeContext.getDataScopes();

		if (profiles == null || profiles.isEmpty()) {
			return sqlSegs;
		}
		for (Map.Entry<String, ?> entry : profiles.entrySet()) {
			String key = entry.getKey();
			List<String> vals = (List<String>) entry.getValue();
			DataScopeDefine.Definition dc = scopeDefine.getDefinition(key);
			if (dc == null || vals == null || vals.size() < 1) {
				continue;
			}

			boolean isDataScopeColumn = isDataScopeColumn(table, dc);
			if (isDataScopeColumn) {
				// With alias "t" and column "dept_id" this gives `t`.`dept_id`; with no alias it
				// gives `dept_id`.
				String colName = (isEmpty(dc.getColumnAlias())? "`"+dc.getColumn()+"`":"`"+dc.getColumnAlias()+"`.`"+dc.getColumn()+"`");
				// One value gives col='v'; two or more give col in ('a','b'). An empty or null
				// list never gets here.
				if (vals.size() == 1) {
					sqlSegs.add(colName + "=" + processValue(vals.get(0), dc));
				} else {
					sqlSegs.add(colName + " in " + processValues(vals, dc));
				}
			} else if(logger.isDebugEnabled()){
				logger.debug("Column [{}] not in sql[{}],will igornal data scope filter.",dc.getColumnAlias()+"."+dc.getColumn(),table);
			}
		}
		return sqlSegs;
	}
	
	private  boolean isEmpty(String str) {
		return str == null || str.trim().length() < 1;
	}
	
	/**
	 * * 判断数据权限列是否属于当前表
	 * 
	 * 当设置了字段前缀时，判断表是否包含该前缀
	 * 未设置字段前缀时，默认都满足条件
	 * 
	 * @param table 目标表
	 * @param dc 数据权限定义
	 * @return true-属于当前表，false-不属于当前表
	 */
	protected boolean isDataScopeColumn(Table table,DataScopeDefine.Definition dc) {
		// With no alias the column is taken to belong to whichever table is tested first.
		if (dc.getColumnAlias() == null || dc.getColumnAlias().length() < 1) {
			return true;
		}
		// With an alias set, a table written without an alias never matches.
		String tableAlias = table.getAlias()==null?null:table.getAlias().getName();
		if (tableAlias == null) {
			return false;
		}
		// A table alias written as `t` also matches the plain alias t.
		return dc.getColumnAlias().equals(tableAlias)||dc.getColumnAlias().equals(tableAlias.replaceAll("`", ""));
	}
	
	
	/**
	 * 处理单个权限值，转换为SQL值格式
	 * 
	 * 根据权限定义中的数据类型，决定是否需要添加单引号。
	 * 数值类型不需要引号，但必须是数字，其他类型需要单引号包围。
	 *
	 * @param val 原始权限值
	 * @param dc 数据权限定义
	 * @return 处理后的SQL值字符串，数值类型不加单引号，其他类型加单引号
	 * @throws NumberFormatException 数值类型的值不是数字时抛出
	 */
	protected String processValue(String val,DataScopeDefine.Definition dc) {
		// Numeric types are written without quotes, as the number the value parses to.
		if (dc.getDataType() != null && Number.class.isAssignableFrom(dc.getDataType())) { // 数字类型不加单引号
			return new BigDecimal(val.trim()).toPlainString();
		}
		// 转义反斜杠和单引号，防止值跳出字符串字面量
		String escaped = val == null ? null : val.replace("\\", "\\\\").replace("'", "''");
		return "'" + escaped + "'";
	}
	
	/**
	 * 处理多个权限值，转换为SQL IN表达式格式
	 * 
	 * 将多个权限值组合成SQL IN表达式的格式，每个值都会经过processValue处理。
	 * 
	 * @param vals 权限值列表
	 * @param dc 数据权限定义
	 * @return 格式化的SQL IN表达式字符串
	 */
	protected String processValues(List<String> vals,DataScopeDefine.Definition dc) {
		StringBuilder sb = new StringBuilder("(");
		for (int i = 0; i < vals.size(); i++) {
			String val = vals.get(i);
			sb.append(processValue(val,dc));
			// Comma between items only, so ["1","2"] as a String type gives ('1','2').
			if (i < vals.size() - 1) {
				sb.append(",");
			}
		}
		sb.append(")");
		return sb.toString();
	}
	
}
