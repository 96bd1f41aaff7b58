package plus.ibatis.hbatis.plugins.dataPermisson;

import net.sf.jsqlparser.JSQLParserException;
import net.sf.jsqlparser.statement.select.SelectBody;

import plus.ibatis.hbatis.plugins.InnerInterceptorContext;

/**
 * DataScopeSqlProcessor
 */
public interface DataScopeSqlProcessor {
	/**
	 * process data scope
	 * @param selectBody select body
	 * @param scopeDefine scope define
	 * @param ctx context
	 * @throws JSQLParserException exception
	 */
	public void process(SelectBody selectBody, DataScopeDefine scopeDefine, InnerInterceptorContext ctx) throws JSQLParserException;
}
