package plus.ibatis.hbatis.orm.criteria.statement;

/**
 * Rows of a page: skip start rows, return at most limit rows.
 */
public class PageRange {
	/**
	 * Both are bound as parameters, start first, in "limit start, limit".
	 */
	private int start;
	private int limit;

	public PageRange(int start, int limit) {
		this.start = start;
		this.limit = limit;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}
}
