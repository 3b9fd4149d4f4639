/* Stand-in for the host platform's validate context shared by the validators of an operation. */
package kd.bos.entity.validate;

public class ValidateContext {

    private final ValidateResultCollection validateResults = new ValidateResultCollection();

    public ValidateResultCollection getValidateResults() {
        return validateResults;
    }
}
