package fi.ri.gelatine.core.dao;

import fi.ri.gelatine.core.domain.Identifiable;

import java.io.Serializable;

/**
 * Loads Identifiable objects of one class by id.
 */
public interface IdentifiableDao {

    /**
     * Method findById.
     * @param id Serializable
     * @return Identifiable
     */
    public abstract Identifiable findById(Serializable id);
}
