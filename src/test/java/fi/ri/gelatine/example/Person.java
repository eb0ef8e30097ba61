/*
 * An immutable value holding one person row's id and name; getId returns the Integer id that
 * Identifiable code passes to a DAO's findById.
 */
package fi.ri.gelatine.example;

import fi.ri.gelatine.core.domain.Identifiable;

/**
 * Example entity, a row of the person table.
 */
public class Person implements Identifiable {

    private Integer id;
    private String name;

    public Person(Integer id, String name) {
        this.id = id;
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return "Person " + id + " " + name;
    }
}
