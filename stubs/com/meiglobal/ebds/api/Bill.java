/* Stand-in for the MEI EBDS SDK's bill (the SDK is not on these machines). */
package com.meiglobal.ebds.api;

public class Bill
{
    private final double value;

    public Bill(double value)
    {
        this.value = value;
    }

    public double getValue()
    {
        return value;
    }
}
