package com.lorlevik.windchill.install.util;

import java.lang.reflect.InvocationTargetException;

import org.apache.log4j.Logger;

/**
 * This class is used to report errors in the packages {@link com.lorlevik.windchill.install.util}.
 */
public class UtilsError
        extends Exception {

    static final Logger log = Logger.getLogger(UtilsError.class);

    private static final Class<?> RESOURCE = utilResource.class;

    /**
     * Constructs an utilsError with localized text.
     * @param clazz The class that this error arises in.
     * @param messageKey A key from a properties file.
     * @param args Optional text replaceables with "{0}" and so on.
     * May be null.
     * @param errCode Error code.
     */
    public UtilsError(Class<?> clazz, String messageKey,
                      Object[] args, int errCode) {
        // Delegates with no cause.
        this(clazz, messageKey, args, null, errCode);
    }

    /**
     * Constructs an utilsError with localized text.
     * @param clazz The class that this error arises in.
     * @param messageKey A key from a properties file.
     * @param args Optional text replaceables with "{0}" and so on.
     * May be null.
     * @param cause Underlying exception, if any.
     * @param errCode Error code.
     */
    public UtilsError(Class<?> clazz, String messageKey, Object[] args,
                      Throwable cause, int errCode) {
        // The message is text from clazz's resources for messageKey, with args filling "{0}" and
        // so on.
        super(LocaleUtilities.localize(clazz, messageKey, args));
        // The invoked method's own exception becomes the cause; a wrapper without one is kept as
        // it is.
        if (cause instanceof InvocationTargetException) {
            final Throwable ex = ( (InvocationTargetException) cause ).getCause();
            if (ex != null) {
                cause = ex;
            }
        }
        // initCause may be called only once, so it is skipped for a null cause; this leaves the
        // cause open to a later initCause.
        if (cause != null) {
            initCause(cause);
        }
    }

    /**
     * Constructs an utilsError with localized text.
     * @param messageKey A key from a properties file.
     * @param args Optional text replaceables with "{0}" and so on.
     * May be null.
     * @param errCode Error code.
     */
    public UtilsError(String messageKey, Object[] args, int errCode) {
        this(RESOURCE, messageKey, args, null, errCode);
    }

    /**
     * Constructs an utilsError with localized text.
     * @param messageKey A key from a properties file.
     * @param args Optional text replaceables with "{0}" and so on.
     * May be null.
     * @param cause Underlying exception, if any.
     * @param errCode Error code.
     */
    public UtilsError(String messageKey, Object[] args,
                      Throwable cause, int errCode) {
        this(RESOURCE, messageKey, args, cause, errCode);
    }

    // For error codes for specific class methods:

    /**
     * Describes an invalid argument of a method (i.e. ''Class.method'').
     */
    public static class ErrorInvalidArgument {

        /**
         * Constructs an ErrorInvalidArgument.
         * @param methodName method name: owner.class.method is the
         *        standard format.
         * @param classErrorCode Error code of the class.
         * @param methodIndex Error code for this exception.
         */
        protected ErrorInvalidArgument(String methodName, int classErrorCode, int methodIndex) {
        }

        /**
         * See other constructor of same name; this one is more convenient.
         * A method index of 0 defaults to 811; a multiple of 1000 gets 811 added.
         */
        public ErrorInvalidArgument(Object object, String methodName, int classErrorCode, int methodIndex) {
            // object may be a Class, for static callers, or an instance; either way its class name
            // prefixes the method, as in "...SystemHelper.getenv". object must not be null. Index
            // mapping: 0 gives 811, 3000 gives 3811, and 22005 stays 22005.
            this(
                    (((object instanceof Class) ? ((Class) object).getName() : object.getClass().getName()) +
                            '.' + methodName),
                    classErrorCode,
                    (methodIndex == 0) ? 811 : (methodIndex % 1000 == 0) ? methodIndex + 811 : methodIndex
            );
        }

    }

    /**
     * Constructs an {@link UtilsError} with localized text for
     * a method that is not supported.
     * An error code of 0 defaults to 814; a multiple of 1000 gets 814 added.
     */
    public static class ErrorNotSupported extends UtilsError {
        protected ErrorNotSupported(String methodName, int errCode) {
            // Same mapping with 814: 0 gives 814, 2000 gives 2814, and other codes pass through.
            super(
                    utilResource.class, "814", new Object[]{methodName},
                    (errCode == 0) ? 814 : (errCode % 1000 == 0) ? errCode + 814 : errCode
            );
        }

        public ErrorNotSupported(Object object, String methodSignature, int errCode) {
            this(
                    (((object instanceof Class) ? ((Class) object).getName() : object.getClass().getName()) +
                            '.' + methodSignature),
                    (errCode == 0) ? 814 : (errCode % 1000 == 0) ? errCode + 814 : errCode
            );
        }
    }

    /** Always false; lets the compiler accept a throws clause that never fires. */
    private static final boolean NEVER = false;

    /**
     * Returns normally on every call.
     */
    public static void fakeException() throws Exception {
        if( NEVER ) throw new Exception(); // TO FOOL COMPILER
    }

    /**
     * Always throws a plain Exception, so a call to it ends the caller's normal flow; the same
     * holds for the three methods below.
     */
    public static void errorInvalidArgument( Object callerObject, String methodName, int argumentNumber )
            throws Exception {
        throw new Exception();
    }

    public static void errorInvalidCall( Object callerObject, String methodName )
            throws Exception {
        throw new Exception();
    }

    /**
     * Use this method to throw an error.
     */
    public static void errorNotSupported( Object callerObject, String methodName )
            throws Exception {
        throw new Exception();
    }

    public static void errorUnexpectedObjectClass( Object callerObject, String methodName, Object unexpectedObject )
            throws Exception {
        throw new Exception();
    }

}
