/* Stand-in for the MEI EBDS SDK's error (the SDK and the bill acceptor are not on these machines). */
package com.meiglobal.ebds.api.pub;

public class AcceptorException extends Exception
{
    public AcceptorException(String message)
    {
        super(message);
    }
}
