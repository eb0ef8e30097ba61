package fi.ri.gelatine.example;

import fi.ri.gelatine.annotations.Detached;
import fi.ri.gelatine.annotations.Interceptor;
import fi.ri.gelatine.annotations.Managed;
import fi.ri.gelatine.annotations.SecureMethod;

import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.interceptor.TransactionInterceptor;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Example service: registered as a proxy named "personService", aliased "people", with
 * firstInterceptor before the whole chain and auditInterceptor right after the transaction.
 */
@Managed(aliases = {"people"}, interceptors = {
        @Interceptor(name = "firstInterceptor"),
        @Interceptor(name = "auditInterceptor", after = TransactionInterceptor.class)})
public class PersonService {

    private PersonDao personDao;

    /**
     * Returns the argument as the DAO loads it again.
     */
    public Person reload(@Detached Person person) {
        return person;
    }

    /**
     * Method countPeople.
     * @return int
     */
    @SecureMethod(configAttributes = {"ROLE_ADMIN"})
    public int countPeople() {
        return personDao.count();
    }

    /**
     * Stores the person, then refuses one without a name, which rolls the insert back.
     */
    public void add(Person person) throws Exception {
        personDao.insert(person);
        if (person.getName() == null) throw new Exception("A person needs a name");
    }

    /**
     * Method transactionState.
     * @return String
     */
    public String transactionState() {
        return "active=" + TransactionSynchronizationManager.isActualTransactionActive()
            + ", readOnly=" + TransactionSynchronizationManager.isCurrentTransactionReadOnly();
    }

    /**
     * Method readOnlyTransactionState.
     * @return String
     */
    @Transactional(readOnly = true)
    public String readOnlyTransactionState() {
        return transactionState();
    }

    public void setPersonDao(PersonDao personDao) {
        this.personDao = personDao;
    }
}
