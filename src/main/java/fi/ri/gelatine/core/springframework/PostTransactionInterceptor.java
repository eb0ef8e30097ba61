package fi.ri.gelatine.core.springframework;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

/**
 * Fixed step of every Managed chain right after the transaction starts; Interceptor.after() anchors to it.
 */
public class PostTransactionInterceptor implements MethodInterceptor {

    /**
     * Method invoke.
     * @param invocation MethodInvocation
     * @return Object
     * @throws Throwable
     * @see org.aopalliance.intercept.MethodInterceptor#invoke(MethodInvocation)
     */
    public Object invoke(MethodInvocation invocation) throws Throwable {
        return invocation.proceed();
    }
}
