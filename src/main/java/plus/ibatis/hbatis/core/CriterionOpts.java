/*
 * Lists the operators a Criterion can carry, each with the SQL text it stands for, such as ge for
 * >=. isNull and isNotNull carry their whole keyword phrase.
 */
package plus.ibatis.hbatis.core;

/**
 * 条件操作符
 */
public enum CriterionOpts {
    eq("="),
    ne("<>"),
    gt(">"),
    ge(">="),
    lt("<"),
    le("<="),
    isNull("is null"),
    isNotNull("is not null"),
    between("between"),
    notBetween("not between"),
    in("in"),
    notIn("not in"),
    like("like"),
    notLike("not like"),
    regexp("regexp");

    private final String op;

    CriterionOpts(String op) {
        this.op = op;
    }

    /**
     * sql操作符
     *
     * @return 操作符, 例如 &gt;=
     */
    public String getOp() {
        return op;
    }
}
