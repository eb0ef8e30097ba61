/*
 * Runs the example context end to end. main looks the service up by its alias "people" and prints
 * a reloaded stale Person and the transaction state inside a plain and a read-only method. It then
 * tries countPeople with no caller, then as ROLE_USER, then as ROLE_ADMIN. countAs and
 * authenticate share the static ContextHolder security context, so each count runs as whichever
 * caller was set last.
 */
package fi.ri.gelatine.example;

import net.sf.acegisecurity.AcegiSecurityException;
import net.sf.acegisecurity.GrantedAuthority;
import net.sf.acegisecurity.GrantedAuthorityImpl;
import net.sf.acegisecurity.context.ContextHolder;
import net.sf.acegisecurity.context.security.SecureContextImpl;
import net.sf.acegisecurity.providers.TestingAuthenticationToken;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Loads the example context and prints what the calls through the personService proxy return.
 */
public class Example {

    public static final String CONTEXT = "fi/ri/gelatine/example/example-context.xml";

    public static void main(String[] args) throws Exception {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(CONTEXT);
        PersonService people = (PersonService) context.getBean("people");
        // ExampleTest expects the returned name to be Ada, the stored row, rather than the stale
        // name passed in.
        System.out.println("Reloaded: " + people.reload(new Person(1, "stale copy")));
        System.out.println("Transaction: " + people.transactionState());
        System.out.println("Read-only method: " + people.readOnlyTransactionState());
        countAs(people, null);
        countAs(people, "ROLE_USER");
        countAs(people, "ROLE_ADMIN");
        context.close();
    }

    private static void countAs(PersonService people, String role) {
        authenticate(role);
        // Label for the output; for example, role ROLE_USER gives "as ROLE_USER".
        String caller = role == null ? "without authentication" : "as " + role;
        try {
            System.out.println("People counted " + caller + ": " + people.countPeople());
        } catch (AcegiSecurityException e) {
            // Catches both refusals that ExampleTest tells apart: missing credentials when role is
            // null, and denied access for ROLE_USER. Only the simple class name is printed.
            System.out.println("Refused " + caller + ": " + e.getClass().getSimpleName());
        }
    }

    /**
     * Puts a caller with the given role in the security context; null removes the caller.
     */
    public static void authenticate(String role) {
        if (role == null) {
            // With no context set, a secured call fails with
            // AuthenticationCredentialsNotFoundException, as ExampleTest expects.
            ContextHolder.setContext(null);
            return;
        }
        SecureContextImpl secureContext = new SecureContextImpl();
        // The single granted authority is the role, which is what a SecureMethod attribute such as
        // ROLE_ADMIN must match.
        secureContext.setAuthentication(new TestingAuthenticationToken("caller", "password", new GrantedAuthority[] {new GrantedAuthorityImpl(role)}));
        ContextHolder.setContext(secureContext);
    }
}
