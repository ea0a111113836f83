/*
 * Checked exception saying a data object was null or was not of the expected class; its message is
 * built on each getMessage call.
 */
package com.brasalix.exception;

public class BadDataException extends Exception
{
    private final Object dataObject;
    private final Class<?> expectedClass;
    public BadDataException(Object obj, Class<?> clazz)
    {
        dataObject = obj;
        expectedClass = clazz;
    }

    @Override
    public String getMessage()
    {
        // A null object gives a fixed message without reading either class.
        if(dataObject == null)
        {
            return "data Object was null.";
        }
        String msg = "Expected " + expectedClass.getName() + " but object was " + dataObject.getClass().getName();
        return msg;
    }
}
