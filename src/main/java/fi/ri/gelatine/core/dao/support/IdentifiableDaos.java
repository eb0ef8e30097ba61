package fi.ri.gelatine.core.dao.support;

import fi.ri.gelatine.core.dao.IdentifiableDao;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the DAOs keyed by the Identifiable class that each loads.
 */
public class IdentifiableDaos {

    private Map<Class<?>,IdentifiableDao> daos = new HashMap<Class<?>,IdentifiableDao>();

    /**
     * Method getDao.
     * @param clazz Class
     * @return IdentifiableDao
     */
    public IdentifiableDao getDao(Class<?> clazz) {
        return daos.get(clazz);
    }

    /**
     * Keys are Identifiable classes, values the DAOs that load them.
     */
    public void setDaos(Map<Class<?>,IdentifiableDao> daos) {
        this.daos = daos;
    }
}
