package kiosklogic;

/** Logic of the admin panel's keypad; the dispenser component holds the digits typed. */
public class KeypadLogic
{
}
