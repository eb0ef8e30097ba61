/*
 * Checks the library through the example context. loadContext loads it once and keeps the proxy
 * and the DAO in static fields shared by every test. removeCaller clears the security context
 * after each test, so no role carries over into the next. The tests cover bean registration and
 * aliases, the unproxied POJO bean, the order of the proxy's advisor chain, transactions and
 * rollback, method security, and reloading of Detached arguments. The two nested classes are
 * picked up by the scan and give the cases PersonService lacks.
 */
package fi.ri.gelatine.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import fi.ri.gelatine.annotations.Detached;
import fi.ri.gelatine.annotations.Managed;
import fi.ri.gelatine.annotations.SecureMethod;
import fi.ri.gelatine.annotations.configurer.BeanConfigurer;
import fi.ri.gelatine.annotations.configurer.internal.AnnotatedBeanLoader;
import fi.ri.gelatine.annotations.configurer.internal.POJOBeanConfigurer;

import java.util.Collections;

import net.sf.acegisecurity.AccessDeniedException;
import net.sf.acegisecurity.AuthenticationCredentialsNotFoundException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.aop.Advisor;
import org.springframework.aop.framework.Advised;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Each job of the library, through the example context as the README wires it.
 */
public class ExampleTest {

    private static ClassPathXmlApplicationContext context;
    private static PersonService people;
    private static PersonDao personDao;

    /**
     * A Managed class with no SecureMethod.
     */
    @Managed(name = "plainService")
    public static class PlainService {
    }

    /**
     * The interface that SecuredLookup implements.
     */
    public interface Lookup {

        public abstract Person find(Person person);
    }

    /**
     * A Managed class with an interface, a SecureMethod and a Detached parameter.
     */
    @Managed(name = "securedLookup")
    public static class SecuredLookup implements Lookup {

        /**
         * Requires the same role as PersonService.countPeople; together with the Detached
         * parameter, this covers security and reloading on a class reached through an interface.
         */
        @SecureMethod(configAttributes = {"ROLE_ADMIN"})
        public Person find(@Detached Person person) {
            // Returns the argument as received, so the stored name Ada that the test sees comes
            // from the proxy, not from this body.
            return person;
        }
    }

    @BeforeClass
    public static void loadContext() {
        context = new ClassPathXmlApplicationContext(Example.CONTEXT);
        // personService is the bean name and people its alias; the scan test asserts that both
        // give the same object.
        people = (PersonService) context.getBean("personService");
        personDao = (PersonDao) context.getBean("personDao");
    }

    @AfterClass
    public static void closeContext() {
        context.close();
    }

    @After
    public void removeCaller() {
        Example.authenticate(null);
    }

    @Test
    public void scanRegistersAnnotatedClassesAndAliases() {
        assertSame(people, context.getBean("people"));
        assertTrue(context.containsBean("plainService"));
        // Person carries no annotation, so no bean is expected for it.
        assertFalse(context.containsBean("person"));
    }

    @Test(expected = ClassNotFoundException.class)
    public void unknownAnnotationNameFails() throws Exception {
        // The key names an annotation class that does not exist, so resolving it in the setter is
        // expected to fail with ClassNotFoundException.
        new AnnotatedBeanLoader().setNamedBeanConfigurers(Collections.<String,BeanConfigurer>singletonMap("fi.ri.gelatine.annotations.Missing", new POJOBeanConfigurer()));
    }

    @Test
    public void pojoIsOneLazyUnproxiedBeanAutowiredByName() {
        // An exact class check: a proxy would be another class, so this shows that POJO beans are
        // not proxied.
        assertSame(PersonDao.class, personDao.getClass());
        assertSame(context.getBean("dataSource"), personDao.getDataSource());
        assertTrue(context.getBeanFactory().getBeanDefinition("personDao").isLazyInit());
    }

    @Test
    public void managedProxyRunsTheChainInOrder() throws Exception {
        // Expected order: firstInterceptor leads, and auditInterceptor, declared after
        // TransactionInterceptor, sits after personServiceTransaction. The per-class transaction,
        // security and Detached steps are named from the bean name.
        String[] names = {"firstInterceptor", "preTransactionInterceptor", "personServiceTransaction", "auditInterceptor",
            "postTransactionInterceptor", "personServiceSecurity", "personServiceDetached"};
        Advisor[] advisors = ((Advised) people).getAdvisors();
        assertEquals(names.length, advisors.length);
        for (int i = 0; i < names.length; i++) {
            // Each advice must be the very bean of that name; the name doubles as the failure
            // message.
            assertSame(names[i], context.getBean(names[i]), advisors[i].getAdvice());
        }
        // The proxy wraps a separate target bean rather than itself.
        assertSame(context.getBean("personServiceTarget"), ((Advised) people).getTargetSource().getTarget());
        assertTrue(context.getBeanFactory().getBeanDefinition("personService").isLazyInit());
    }

    @Test
    public void classWithoutSecureMethodGetsNoSecurityStep() {
        assertTrue(context.containsBean("plainServiceTransaction"));
        // PlainService has no SecureMethod, so it gets a transaction step but no security bean.
        assertFalse(context.containsBean("plainServiceSecurity"));
    }

    @Test
    public void methodsRunInTransactionsReadOnlyWhereMarked() {
        // A method without Transactional still runs in an active read-write transaction.
        assertEquals("active=true, readOnly=false", people.transactionState());
        assertEquals("active=true, readOnly=true", people.readOnlyTransactionState());
    }

    @Test
    public void checkedExceptionRollsBack() {
        int before = personDao.count();
        try {
            // A null name makes add throw a checked Exception after the insert; the unchanged
            // count then shows the insert was undone.
            people.add(new Person(2, null));
            fail();
        } catch (Exception e) {
            assertEquals("A person needs a name", e.getMessage());
        }
        assertEquals(before, personDao.count());
    }

    @Test
    public void secureMethodNeedsAuthenticationAndAttribute() {
        try {
            people.countPeople();
            fail();
        } catch (AuthenticationCredentialsNotFoundException e) {
        }
        Example.authenticate("ROLE_USER");
        try {
            // ROLE_USER is authenticated but lacks ROLE_ADMIN, so access is denied.
            people.countPeople();
            fail();
        } catch (AccessDeniedException e) {
        }
        Example.authenticate("ROLE_ADMIN");
        assertEquals(personDao.count(), people.countPeople());
    }

    @Test
    public void detachedArgumentIsReloaded() {
        // Id 1 is stored as Ada, so a fresh load replaces the stale name; a null argument stays
        // null.
        assertEquals("Ada", people.reload(new Person(1, "stale copy")).getName());
        assertNull(people.reload(null));
    }

    @Test
    public void classWithInterfaceIsSecuredAndReloads() {
        // The bean is used through its interface Lookup.
        Lookup lookup = (Lookup) context.getBean("securedLookup");
        try {
            lookup.find(new Person(1, "stale copy"));
            fail();
        } catch (AuthenticationCredentialsNotFoundException e) {
        }
        Example.authenticate("ROLE_ADMIN");
        assertEquals("Ada", lookup.find(new Person(1, "stale copy")).getName());
    }
}
