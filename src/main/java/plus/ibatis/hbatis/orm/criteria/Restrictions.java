/*
 * Collects the conditions of one query on one entity as an ordered list of groups. Each group has
 * a relation of "and" or "or", plus a second relation that joins its own criteria.
 * Single-criterion and(c) calls go through restriction(), which lets consecutive calls share the
 * trailing group. The list variants always append one new group; the varargs, ICriteriaOpt and
 * Consumer variants do so only when they have at least one criterion. The Consumer variants fill a
 * fresh DefaultCriteriaOpt bound to the same entity node and pass its criteria on as one
 * "and"-joined group.
 */
package plus.ibatis.hbatis.orm.criteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import plus.ibatis.hbatis.core.Criterion;
import plus.ibatis.hbatis.core.EntityNode;
import plus.ibatis.hbatis.orm.criteria.opt.DefaultCriteriaOpt;
import plus.ibatis.hbatis.orm.criteria.opt.ICriteriaOpt;

/**
 * 条件表达式处理
 *
 */
public class Restrictions<E> extends EntityOpt<E> {

    /**
     * Private, so instances are made only through newInstance; the entity node goes to EntityOpt
     * and is read back by getEntityNode in the Consumer variants.
     */
    private Restrictions(EntityNode<E> entityNode) {
        super(entityNode);
    }

    /**
     * Groups in insertion order; getRestrictionList hands out this very list, so changes made
     * through it show up here and reset clears it for every holder.
     */
    private List<Restriction<E>> restrictionList = new ArrayList<>();

    /**
     * 工厂方法
     * @param entityNode
     * @param <E>
     * @return
     */
    public static <E> Restrictions<E> newInstance(EntityNode<E> entityNode){
        return new Restrictions<>(entityNode);
    }

    /**
     * Drops every group but keeps the entity node, so the same instance can be filled again.
     */
    public void reset(){
        restrictionList.clear();
    }

    /**
     * Returns the last group if its relation matches the given one and it joins its criteria by
     * "and", otherwise appends a new empty group. Example: and(a), and(b), or(c) gives two groups,
     * [a,b] under "and" and [c] under "or".
     */
    private Restriction<E> restriction(String type) {
        // Only the trailing group is examined; earlier groups are never extended, even if they
        // match.
        Restriction<E> r = restrictionList.isEmpty() ? null : restrictionList.get(restrictionList.size() - 1);
        // Consecutive calls with the same relation share one "and"-joined group; a change of
        // relation, a group joined by "or", or an empty list starts a new group joined by "and".
        if (r == null || !r.getRelation().equals(type) || !"and".equals(r.getCriterionRelation())) {
            // The constructor copies the empty list, so the group owns the list that and(c) then
            // adds to.
            r = new Restriction<E>(type, new ArrayList<Criterion<E, ?>>());
            r.setCriterionRelation("and");
            restrictionList.add(r);
        }
        return r;
    }
    /**
     * Adds an empty "and" group only when the last group is not already an "and" group joined by
     * "and"; no criterion is added.
     */
    protected Restrictions<E> and(){
        restriction("and");
        return this;
    }
    protected Restrictions<E> or(){
        restriction("or");
        return this;
    }

    /**
     * Merges into the trailing group when it is an "and" group joined by "and", which includes one
     * made by andSome or and(varargs): andSome([x]) then and(c) gives one group [x, c].
     */
    public Restrictions<E> and(Criterion<E, ?> c){
        Restriction<E> r = restriction("and");
        r.getCriterions().add(c);
        return this;
    }
    /**
     * Appends an "and" group whose criteria are joined by "or"; since its criterion relation is
     * not "and", a following and(c) starts a new group instead of joining it. An empty list still
     * appends an empty group.
     */
    public Restrictions<E> andAny(List<Criterion<E, ?>> criterions){
        // Raw construction picks the list constructor, which copies the list, so later changes to
        // the caller's list do not reach the group; a null list throws NullPointerException on
        // size().
        Restriction<E> r = new Restriction("and", criterions);
        r.setCriterionRelation("or");
        restrictionList.add(r);
        return this;
    }
    public Restrictions<E> andSome(List<Criterion<E, ?>> criterions){
        Restriction<E> r = new Restriction("and", criterions);
        r.setCriterionRelation("and");
        restrictionList.add(r);
        return this;
    }

    /**
     * Appends an "or" group joined by "and"; nothing merges with the trailing group here.
     */
    public Restrictions<E> orSome(List<Criterion<E, ?>> criterions){
        Restriction<E> r = new Restriction("or", criterions);
        r.setCriterionRelation("and");
        restrictionList.add(r);
        return this;
    }
    public Restrictions<E> orAny(List<Criterion<E, ?>> criterions){
        Restriction<E> r = new Restriction("or", criterions);
        r.setCriterionRelation("or");
        restrictionList.add(r);
        return this;
    }
    /**
     * A single argument binds to and(Criterion) instead, so this overload runs for zero, two or
     * more criteria or an explicit array; a null or empty array adds nothing, anything else
     * becomes one new group through andSome.
     */
    public Restrictions<E> and(Criterion<E,?>...criteris){
        if(criteris == null || criteris.length < 1){
            return this;
        }
        andSome(Arrays.asList(criteris));
        return this;
    }
    public Restrictions<E> or(Criterion<E,?>...criteris){
        if(criteris == null || criteris.length < 1){
            return this;
        }
        orSome(Arrays.asList(criteris));
        return this;
    }
    /**
     * The consumer runs against a new builder on the same entity node before its criteria are
     * read, so only criteria added during accept are kept; a null consumer throws
     * NullPointerException.
     */
    public Restrictions<E> and(Consumer<ICriteriaOpt<E>> criteraOptConsumer){
        ICriteriaOpt<E> r = new DefaultCriteriaOpt<E>(getEntityNode());
        criteraOptConsumer.accept(r);
        and(r);
        return this;
    }
    public Restrictions<E> and(ICriteriaOpt<E> criteraOpt){
        if(criteraOpt.getCriterions() != null && !criteraOpt.getCriterions().isEmpty()){
            // The double cast through a raw List only changes the static type; the same list
            // object reaches andSome, which copies it.
            List<Criterion<E, ?>> cris = (List<Criterion<E, ?>>)(List)criteraOpt.getCriterions();
            andSome(cris);
        }
        return this;

    }
    /**
     * Same as and(Consumer), but the group is linked to the others by "or"; its own criteria are
     * still joined by "and".
     */
    public Restrictions<E> or(Consumer<ICriteriaOpt<E>> criteraOptConsumer){
        ICriteriaOpt<E> r = new DefaultCriteriaOpt<E>(getEntityNode());
        criteraOptConsumer.accept(r);
        if(r.getCriterions() != null && !r.getCriterions().isEmpty()){
            List<Criterion<E, ?>> cris = (List<Criterion<E, ?>>)(List)r.getCriterions();
            orSome(cris);
        }
        return this;
    }
    public Restrictions<E> or(ICriteriaOpt<E> criteraOpt){
        if(criteraOpt.getCriterions() != null && !criteraOpt.getCriterions().isEmpty()){
            List<Criterion<E, ?>> cris = (List<Criterion<E, ?>>)(List)criteraOpt.getCriterions();
            orSome(cris);
        }
        return this;
    }

    public List<Restriction<E>> getRestrictionList(){
        return restrictionList;
    }

    /**
     * One group: relation links it to the other groups and criterionRelation joins its criteria;
     * both default to "and".
     */
    public static class Restriction<E> {
        private String relation = "and";
        private String criterionRelation = "and";

        public Restriction(String relation, List<Criterion<E, ?>> crs) {
            this.relation = relation;
            criterions = new ArrayList<Criterion<E, ?>>(crs.size());
            criterions.addAll(crs);
        }

        /**
         * Package-private and returned live by getCriterions, which is how and(c) appends to an
         * existing group.
         */
        List<Criterion<E, ?>> criterions;

        public Restriction(String relation, Criterion<E, ?> c) {
            this.relation = relation;
            criterions = new ArrayList<Criterion<E, ?>>();
            criterions.add(c);
        }

        public String getCriterionRelation() {
            return criterionRelation;
        }

        public void setCriterionRelation(String criterionRelation) {
            this.criterionRelation = criterionRelation;
        }

        public String getRelation() {
            return relation;
        }

        public List<Criterion<E, ?>> getCriterions() {
            return criterions;
        }


        public void setRelation(String relation) {
            this.relation = relation;
        }
    }
}
