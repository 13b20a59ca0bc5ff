/*
 * Holds named string values in insertion order; BMIDatabase uses it both to read rows and to write
 * them.
 */
package net.pritemex.phoenixbmi;

import java.util.LinkedHashMap;
import java.util.Set;

/**
 * Named string values: a user or a BMI record, keyed by the database's column names.
 */
public class ObjectInformation
{
    /**
     * Keeps the order in which names were first set; setting a name again replaces its value
     * without moving it.
     */
    private final LinkedHashMap<String, String> ValuesM = new LinkedHashMap<>();

    /**
     * Returns null for a name that was never set.
     */
    public String GetValue(String NameP)
    {
        return ValuesM.get(NameP);
    }

    public void SetValue(String NameP, String ValueP)
    {
        ValuesM.put(NameP, ValueP);
    }

    public Set<String> GetNames()
    {
        return ValuesM.keySet();
    }
}
