package com.glide.transform.transformer;

import com.glide.transform.adapter.AdapterRule;
import com.glide.transform.adapter.ListProducingAdapterRule;
import com.glide.transform.transformer.xml.util.XmlNamespaceClipper;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A Transformer Rule contains a symbol name and the path reference
 * to obtain the value of that symbol.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class TransformerRule {

    /**
     * postfixSymbol and stripSymbol rely on this delimiter never occurring inside a real symbol.
     */
    private static final String SYMBOL_POSTFIX_DELIMITER = "@!%!@";

    private final String fId;
    private final String fName;
    private final String fSymbol;
    private final String fPath;
    private final List<AdapterRule> fAdapterRules;
    private final boolean fIsComposite;

    /**
     * Create a simple rule with a symbol path reference and adapter to generate a value.
     * @param symbol
     * @param path
     * @param adapterRule
     * @return
     */
    public static TransformerRule createRule(String symbol, String path, AdapterRule adapterRule) {
        return new TransformerRule(symbol, path, adapterRule);
    }

    /**
     * Create a rule with a symbol path reference.
     * @param symbol
     * @param path
     * @return
     */
    public static TransformerRule createRule(String symbol, String path) {
        // The cast selects the non-composite AdapterRule constructor; an uncast null would not
        // resolve to it.
        return new TransformerRule(symbol, path, (AdapterRule) null);
    }

    /**
     * Create a simple rule with a symbol and an adapter.
     * @param symbol
     * @param adapterRule
     * @return
     */
    public static TransformerRule createRule(String symbol, AdapterRule adapterRule) {
        return new TransformerRule(symbol, null, adapterRule);
    }


    /**
     * Create a rule which contains multiple transformer rules (sub-fields).
     * @param symbol the symbol for the group of rules.
     * @param adapterRule the fields to group by.
     * @return
     */
    public static TransformerRule createRule(String symbol, ListProducingAdapterRule adapterRule) {
        return new TransformerRule(symbol, null, adapterRule);
    }

    public static TransformerRule createRule(String id, String name, String symbol, String path, List<AdapterRule> adapterRules) {
        return new TransformerRule(id, name, symbol, path, adapterRules);
    }

    /**
     * Create a simple rule with just a symbol.
     * @param symbol
     * @return
     */
    public static TransformerRule createRule(String symbol) {
        return new TransformerRule(symbol, null, (AdapterRule) null);
    }

    private TransformerRule(String symbol, String path, ListProducingAdapterRule adapterRule) {
        fId = null;
        fName = null;
        fSymbol = symbol;
        fPath = XmlNamespaceClipper.stripNamespaceFromXPath(path);
        if (adapterRule == null) {
            fAdapterRules = new ArrayList<>(0);
        } else {
            fAdapterRules = new ArrayList<>(1);
            fAdapterRules.add(adapterRule);
        }
        // Composite is fixed by the constructor chosen, even when adapterRule is null.
        fIsComposite = true;
    }

    private TransformerRule(String symbol, String path, AdapterRule adapterRule) {
        fId = null;
        fName = null;
        fSymbol = symbol;
        fPath = XmlNamespaceClipper.stripNamespaceFromXPath(path);
        if (adapterRule == null) {
            fAdapterRules = new ArrayList<>(0);
        } else {
            fAdapterRules = new ArrayList<>(1);
            fAdapterRules.add(adapterRule);
        }
        fIsComposite = false;
    }

    TransformerRule(String id, String name, String symbol, String path, List<AdapterRule> adapterRules) {
        fId = id;
        fName = name;
        fSymbol = symbol;
        fPath = XmlNamespaceClipper.stripNamespaceFromXPath(path);
        // The caller's list is copied, so later changes to it do not affect this rule.
        fAdapterRules = adapterRules == null ? new ArrayList<>(0) : new ArrayList<>(adapterRules);
        // composite when the first adapter produces a list
        fIsComposite = adapterRules != null && adapterRules.size() > 0 && (adapterRules.get(0) instanceof ListProducingAdapterRule);
    }

    private TransformerRule(Builder ruleBuilder) {
        fId = null;
        fName = null;
        fSymbol = ruleBuilder.fSymbol;
        fPath = XmlNamespaceClipper.stripNamespaceFromXPath(ruleBuilder.fPath);
        // The builder's list is kept, not copied. It is the same list adapterRules() returns to
        // the builder.
        fAdapterRules = ruleBuilder.fAdapterRules;
        fIsComposite = ruleBuilder.fIsComposite;
    }

    /**
     * Leaves every field null, including fAdapterRules, so getAdapterRules returns null for a rule
     * created this way.
     */
    private TransformerRule() {
        fId = null;
        fName = null;
        fSymbol = null;
        fPath = null;
        fAdapterRules = null;
        fIsComposite = false;
    }

    public static class Builder extends AdapterRuleBuilder<TransformerRule.Builder> {

        final String fSymbol;
        final String fPath;
        private final ArrayList<AdapterRule> fAdapterRules = new ArrayList<>();
        private boolean fIsComposite;

        /**
         * Create a chained rule using the symbol name for the parent rule and the local path
         * reference within the source data that is needed.
         * @param symbol the symbol name for the parent rule.
         */
        public static TransformerRule.Builder create(String symbol, String path, AdapterRule adapterRule) {
            return new TransformerRule.Builder(symbol, path, adapterRule);
        }

        public static TransformerRule.Builder create(String symbol, String path) {
            return new TransformerRule.Builder(symbol, path, (AdapterRule)null);
        }

        public static TransformerRule.Builder create(String symbol, String path,  ListProducingAdapterRule adapterRule) {
            return new TransformerRule.Builder(symbol, path, adapterRule);
        }

        public static TransformerRule.Builder create(String symbol, AdapterRule adapterRule) {
            return new TransformerRule.Builder(symbol, null, adapterRule);
        }

        public static TransformerRule.Builder create(String symbol) {
            return new TransformerRule.Builder(symbol, null, (AdapterRule)null);
        }

        Builder(String symbol, String path, ListProducingAdapterRule adapterRule) {
            fSymbol = symbol;
            fPath = XmlNamespaceClipper.stripNamespaceFromXPath(path);
            if (null != adapterRule)
                thenAdaptWith(adapterRule);
            // As with the rule constructors, composite follows the overload used, not whether an
            // adapter was given.
            fIsComposite = true;
        }

        Builder(String symbol, String path, AdapterRule adapterRule) {
            fSymbol = symbol;
            fPath = XmlNamespaceClipper.stripNamespaceFromXPath(path);
            if (null != adapterRule)
                thenAdaptWith(adapterRule);
            fIsComposite = false;
        }

        public TransformerRule build(){
            // Trimmed because the built rule keeps this list as its own.
            fAdapterRules.trimToSize();
            return new TransformerRule(this);
        }
        @Override
        protected ArrayList<AdapterRule> adapterRules() {
            return fAdapterRules;
        }

    }

    /**
     * Return the unique identifier for this
     * transformer rule.
     * @return the id of this rule.
     */
    public String getId() {
        return fId;
    }

    /**
     * Return the human readable name for this
     * transformer rule.
     * @return the name of this rule.
     */
    public String getName() {
        return fName;
    }

    /**
     * Return the unique symbol for this
     * transformer rule.
     * @return the symbol representing this rule.
     */
    public String getSymbol() {
        return fSymbol;
    }

    /**
     * Return the path within the source data
     * where the value is located for the symbol.
     * @return the path reference within the source data.
     */
    public String getPath() {
        return fPath;
    }

    public boolean isComposite() {
        return fIsComposite;
    }

    /**
     * Return all of the adapter rules used to transform a value matching the
     * 'path' property for the symbol.
     * @return the list of adapter rules used to transform the value for the symbol.
     */
    public List<AdapterRule> getAdapterRules() {
        // The internal list is returned, so changes made by callers change this rule.
        return fAdapterRules;
    }

    /**
     * Postfix a symbol with a random value via concatenation
     * @param symbol The symbol to postfix
     * @return the symbol postfixed with a random value
     */
    static String postfixSymbol(String symbol) {
        // Math.random gives a value in [0, 1), e.g. "name@!%!@0.7312". This makes repeated symbols
        // distinct but does not guarantee uniqueness.
        return symbol + SYMBOL_POSTFIX_DELIMITER + Math.random();
    }

    /**
     * Strip a symbols postfix to get the original symbol
     * @param symbol The postfixed symbol
     * @return The original string before the postfix
     */
    static String stripSymbol(String symbol) {
        int index = symbol.indexOf(SYMBOL_POSTFIX_DELIMITER);
        // Only text after a non-zero index is cut. A symbol that starts with the delimiter, or
        // does not contain it, is returned unchanged.
        return index > 0 ? symbol.substring(0, index) : symbol;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("name='").append(getName()).append('\'');
        sb.append(", ");
        sb.append("symbol='").append(getSymbol()).append('\'');
        sb.append(", ");
        sb.append("path='").append(getPath()).append('\'');
        sb.append('}');
        return sb.toString();
    }

}
