/*
 * Severity levels; MultiLogger writes the chosen one in brackets on each line.
 */
package utilities;

public enum MultiLoggerLevel
{
    DEBUG, INFO, WARNING, SEVERE, EXCEPTION
}
