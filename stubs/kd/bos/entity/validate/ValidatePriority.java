/* Stand-in for the host platform's validator priority: Last runs after the others. */
package kd.bos.entity.validate;

public enum ValidatePriority {
    Default, Last
}
