/*
 * Before a call proceeds, swaps each Identifiable argument whose parameter is marked @Detached for
 * a fresh copy. The copy is loaded by its id through the DAO that IdentifiableDaos returns for the
 * argument's runtime class. Other arguments, including nulls and non-Identifiable values, pass
 * through unchanged. It relies on the invocation's method carrying the parameter annotations,
 * which ManagedBeanConfigurer's class proxy provides.
 */
package fi.ri.gelatine.annotations.configurer.internal;

import fi.ri.gelatine.annotations.Detached;
import fi.ri.gelatine.core.dao.IdentifiableDao;
import fi.ri.gelatine.core.dao.support.IdentifiableDaos;
import fi.ri.gelatine.core.domain.Identifiable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class DetachedIdentifiableRefreshInterceptor implements MethodInterceptor {

    private IdentifiableDaos identifiableDaos;

    /**
     * Method invoke.
     * @param invocation MethodInvocation
     * @return Object
     * @throws Throwable
     * @see org.aopalliance.intercept.MethodInterceptor#invoke(MethodInvocation)
     */
    public Object invoke(MethodInvocation invocation) throws Throwable {
        Method method = invocation.getMethod();
        Object[] args = invocation.getArguments();
        for (int i=0; i < method.getParameterTypes().length; i++) {
            Annotation[] annotations = method.getParameterAnnotations()[i];
            // Writing into the arguments array changes what proceed passes to the target.
            args[i] = refreshIfAnnotated(args[i], annotations);
        }
        return invocation.proceed();
    }

    /**
     * Method refreshIfAnnotated.
     * @param arg Object
     * @param annotations Annotation[]
     * @return Object
     */
    private Object refreshIfAnnotated(Object arg, Annotation[] annotations) {
        // null also fails instanceof, so null arguments are passed on as they are.
        if (!(arg instanceof Identifiable)) return arg;

        Identifiable identifiable = (Identifiable) arg;
        if (isDetached(annotations)) identifiable = refresh(identifiable);

        return identifiable;
    }

    /**
     * Method refresh.
     * @param identifiable Identifiable
     * @return Identifiable
     */
    private Identifiable refresh(Identifiable identifiable) {
        // The DAO is chosen by the argument's runtime class, not by the declared parameter type.
        IdentifiableDao dao = identifiableDaos.getDao(identifiable.getClass());
        // Whatever findById returns replaces the argument.
        return dao.findById(identifiable.getId());
    }

    /**
     * Method isDetached.
     * @param annotations Annotation[]
     * @return boolean
     */
    private boolean isDetached(Annotation[] annotations) {
        for (Annotation annotation : annotations) {
            if (annotation.annotationType().equals(Detached.class)) {
                return true;
            }
        }
        return false;
    }

    public void setIdentifiableDaos(IdentifiableDaos identifiableDaos) {
        this.identifiableDaos = identifiableDaos;
    }
}
