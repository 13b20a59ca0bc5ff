/*
 * Carries success or failure out of BMIDatabase calls; the setters are package-private, so only
 * classes in this package decide the outcome.
 */
package net.pritemex.phoenixbmi;

/**
 * The answer of a BMIDatabase call: success with an optional value, or failure with a short
 * message. A new Result has failed with no message.
 */
public class Result
{
    private boolean SuccessfulM = false;
    private ObjectInformation ReturnValueM;
    private String ShortErrorMessageM = "";

    public boolean IsSuccessful()
    {
        return SuccessfulM;
    }

    public ObjectInformation getReturnValue()
    {
        return ReturnValueM;
    }

    public String getShortErrorMessage()
    {
        return ShortErrorMessageM;
    }

    /**
     * Leaves any earlier error message in place, so IsSuccessful, not the message, tells the
     * outcome.
     */
    void SetSuccess(ObjectInformation ReturnValueP)
    {
        SuccessfulM = true;
        ReturnValueM = ReturnValueP;
    }

    void SetError(String ShortErrorMessageP)
    {
        SuccessfulM = false;
        ShortErrorMessageM = ShortErrorMessageP;
    }
}
