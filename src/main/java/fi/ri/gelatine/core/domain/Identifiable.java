package fi.ri.gelatine.core.domain;

import java.io.Serializable;

/**
 * A domain object that can be loaded again by its id.
 */
public interface Identifiable {

    /**
     * Method getId.
     * @return Serializable
     */
    public abstract Serializable getId();
}
