package fi.ri.gelatine.example;

import fi.ri.gelatine.annotations.POJO;
import fi.ri.gelatine.core.dao.IdentifiableDao;
import fi.ri.gelatine.core.domain.Identifiable;

import java.io.Serializable;

import org.springframework.jdbc.core.support.JdbcDaoSupport;

/**
 * Example DAO over the person table; its dataSource is autowired by name.
 */
@POJO
public class PersonDao extends JdbcDaoSupport implements IdentifiableDao {

    /**
     * Method findById.
     * @param id Serializable
     * @return Identifiable
     */
    public Identifiable findById(Serializable id) {
        String name = (String) getJdbcTemplate().queryForObject("SELECT name FROM person WHERE id = ?", new Object[] {id}, String.class);
        return new Person((Integer) id, name);
    }

    /**
     * Method insert.
     * @param person Person
     */
    public void insert(Person person) {
        getJdbcTemplate().update("INSERT INTO person (id, name) VALUES (?, ?)", new Object[] {person.getId(), person.getName()});
    }

    /**
     * Method count.
     * @return int
     */
    public int count() {
        return getJdbcTemplate().queryForInt("SELECT COUNT(*) FROM person");
    }
}
