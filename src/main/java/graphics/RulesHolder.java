package graphics;

/** Copy of a private library type: holds its rules. */
public class RulesHolder {
    public Object rules;
}
