/*
 * Create, update, delete and key lookup contract; create returns the new key.
 */
package oracle.tas.rest.common.dao;

public interface GenericDAO <O, K> {

    public abstract K create(O o);

    public abstract void update(O o);

    public abstract void delete(O o);

    public abstract O findById(K id, Projection p);
}
