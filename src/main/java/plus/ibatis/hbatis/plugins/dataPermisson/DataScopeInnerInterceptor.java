/*
 * Rewrites SELECT statements so that data scope rules apply to them, using the scope definition
 * resolved for the mapped statement. The bound SQL is parsed with JSqlParser, and each plain
 * select is handed to a DataScopeSqlProcessor, as is each branch of a set operation such as UNION.
 * When the context reports a change, a new MappedStatement built from the rewritten SQL replaces
 * the one the invocation will run. The processor is fixed at construction, defaulting to
 * DefaultDataScopeSqlProcessor.
 */
package plus.ibatis.hbatis.plugins.dataPermisson;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.parser.CCJSqlParserUtil;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SetOperationList;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;

import plus.ibatis.hbatis.plugins.InnerInterceptor;
import plus.ibatis.hbatis.plugins.InnerInterceptorContext;
import plus.ibatis.hbatis.plugins.Metas;
import plus.ibatis.hbatis.plugins.PluginUtils;

/**
 * interceptor of data sql
 */
public class DataScopeInnerInterceptor implements InnerInterceptor {

	private DataScopeSqlProcessor dataScopeSqlProcessor;

	public DataScopeInnerInterceptor() {
		dataScopeSqlProcessor = new DefaultDataScopeSqlProcessor();
	}

	public DataScopeInnerInterceptor(DataScopeSqlProcessor processor) {
		dataScopeSqlProcessor = processor;
	}

	public boolean accept(SqlCommandType cmdType) {
		// The ignore flag is read from DataScopeContext on every call, so it applies only to
		// queries run while it is set.
		return SqlCommandType.SELECT.equals(cmdType) && !DataScopeContext.isIgnore();
	}

	@Override
	public void beforeQuery(InnerInterceptorContext ctx) throws InvocationTargetException, IllegalAccessException {
		if (!accept(ctx.getSqlCommandType())) {
			return;
		}
		MappedStatement ms = ctx.getMappedStatement();
		DataScopeDefine define = DataScopeStatementHolder.getDataScopeDefine(ms);
		// A statement without a definition, or with an empty one, runs unchanged and is never
		// parsed.
		if (define == null || define.isEmpty()) return;

		var boundSql = ctx.getBoundSql();
		var sqlMeta = Metas.boundSql(boundSql);
		String sql = sqlMeta.sql();
		Statement st;
		try {
			st = CCJSqlParserUtil.parse(sql);
		} catch (JSQLParserException e) {
			throw new RuntimeException(e);
		}
		// Non-select statements parse but are left untouched.
		if (st instanceof Select) {
			try {
				parseSelect((Select) st, define, ctx);
			} catch (JSQLParserException e) {
				throw new RuntimeException("datascope sql parse errr", e);
			}
		}
		// Only a reported change regenerates SQL from the parse tree, so untouched queries keep
		// their original text and formatting.
		if (ctx.isSqlChanged()) {
			var rewriteSql = st.toString();
			// The invocation's first argument is the mapped statement, so replacing it makes the
			// continuing call execute the rewritten SQL.
			ctx.getInvocation().getArgs()[0] = PluginUtils.newMappedStatement(ms, boundSql, rewriteSql);
		}
	}

	private void parseSelect(Select select, DataScopeDefine scopeDefine, InnerInterceptorContext ctx) throws JSQLParserException {
		SelectBody selectBody = select.getSelectBody();
		// Select bodies other than plain selects and set operations are passed over without
		// processing.
		if (selectBody instanceof PlainSelect) {
			setWhere(selectBody, scopeDefine, ctx);
		} else if (selectBody instanceof SetOperationList) {
			SetOperationList setOperationList = (SetOperationList) selectBody;
			List<SelectBody> selectBodyList = setOperationList.getSelects();
			for (SelectBody sb : selectBodyList) {
				setWhere(sb, scopeDefine, ctx);
			}
		}

	}

	private void setWhere(SelectBody selectBody, DataScopeDefine scopeDefine, InnerInterceptorContext ctx) throws JSQLParserException {
		dataScopeSqlProcessor.process(selectBody, scopeDefine, ctx);
	}
}
