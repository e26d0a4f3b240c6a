package com.glide.util;

/**
 * Constants specific to Queries
 * <p/>
 * This interface extends IConstants so an instance of any class implementing it can also use the
 * constants defined in IConstants.
 */
public interface IQueryConstants extends IConstants {
    String STARTSWITH = "STARTSWITH";
    String STARTS_WITH = "STARTS WITH";
    String SUBQUERY = "SUBQUERY"; //joins
    String ENDSUBQUERY = "ENDSUBQUERY";
    String RELATED_LIST_QUERY = "RLQUERY";
    String END_RELATED_LIST_QUERY = "ENDRLQUERY";

    //Operators
    String GT_OR_EQUALS = ">=";
    String LT_OR_EQUALS = "<=";
    String JOIN = "JOIN";
    String NOT_LIKE = "NOT LIKE";
    String ON = "ON";
    String NOT_ON = "NOTON";
    String BETWEEN = "BETWEEN";
    String ORDERBYDESC = "ORDERBYDESC";
    String ORDERBY = "ORDERBY";
    String GROUPBY = "GROUPBY";
    String TRENDBY = "TRENDBY";
    String DATEPART = "DATEPART";
    String RELATIVE = "RELATIVE";
    String ENDSWITH = "ENDSWITH";
    String ENDS_WITH = "ENDS WITH";
    String CALCULATED = "CALCULATED"; //for relative query on dates
    String CONTAINS = "CONTAINS";
    String DOES_NOT_CONTAIN = "DOES NOT CONTAIN";
    String ISEMPTY = "ISEMPTY";
    String ISEMPTYSTRING = "EMPTYSTRING";
    String ISNOTEMPTY = "ISNOTEMPTY";
    String INSTANCEOF = "INSTANCEOF";
    String IS_NULL = "IS NULL ";
    String IS_NOT_NULL = "IS NOT NULL ";
    String ANYTHING = "ANYTHING";
    String AND = "AND";
    String OR = "OR";

    String NOT_EQUALS_ALIAS = "<>";

    //String matching
    String MATCH_PAT = "MATCH_PAT";
    String MATCHES_PATTERN = "MATCHES PATTERN";
    String MATCH_RGX = "MATCH_RGX";
    String MATCHES_REGEX = "MATCHES REGEX";

    // Workflows
    String VALCHANGES = "VALCHANGES";
    String CHANGESTO = "CHANGESTO";
    String CHANGESFROM = "CHANGESFROM";

    String SAMEAS = "SAMEAS";
    String NSAMEAS = "NSAMEAS";

    String MORETHAN = "MORETHAN";
    String LESSTHAN = "LESSTHAN";
    String MATCHES = "MATCHES";
    String NOT_MATCHES = "NOT MATCHES";

    String DYNAMIC = "DYNAMIC";         // Also known as parameterized query
    String EQUALTO = "EQUALTO";

    String ONE_IN = "ONE IN";           //Inheritance
    String EXISTS = "EXISTS";
    String NOT_EXISTS = "NOT EXISTS";
    
    // Field to field comparisons
    String GT_FIELD = "GT_FIELD";
    String LT_FIELD = "LT_FIELD";
    String GT_OR_EQUALS_FIELD = "GT_OR_EQUALS_FIELD";
    String LT_OR_EQUALS_FIELD = "LT_OR_EQUALS_FIELD";

    // Variable and question queries
    String VARIABLES_QUERY = "HASVARIABLE";
    String ITEM_VARIABLES_QUERY = "HASITEMVARIABLE";
    String QUESTIONS_QUERY = "HASQUESTION";

    String LABELS_QUERY = "HASLABEL";
    String LENGTH_QUERY = "LENGTH";

    String DOES_NOT_HAVE = "DOESNOTHAVE";
    String EXCLUDING = "EXCLUDING";
    
    String EXTERNAL_METHOD_OPERATOR = "METHOD";
    String EXTERNAL_PARAM_OPERATOR = "PARAM";
    

    //IMPORTANT: EQUALTO & SAMEAS must be at the top, HASLABELS must come just after SAMEAS
    String[] OPERATORS = new String[]{EQUALTO, SAMEAS, LABELS_QUERY, ITEM_VARIABLES_QUERY, VARIABLES_QUERY, QUESTIONS_QUERY, "!=", GT_OR_EQUALS,
            LT_OR_EQUALS, "=", ">", "<", NSAMEAS, ISEMPTYSTRING, ISEMPTY, ISNOTEMPTY,
            INSTANCEOF, CONTAINS, DOES_NOT_CONTAIN, "NOT IN", ONE_IN, ANYTHING, "IN", NOT_LIKE, "LIKE", NOT_ON, ON,
            BETWEEN, JOIN, ORDERBYDESC, ORDERBY, GROUPBY, TRENDBY, DATEPART, RELATIVE, STARTSWITH, ENDSWITH, ENDSUBQUERY, SUBQUERY,
            MATCH_PAT, MATCH_RGX, VALCHANGES, CHANGESTO, CHANGESFROM, DYNAMIC, MORETHAN, LESSTHAN, NOT_MATCHES, MATCHES,
            GT_FIELD, LT_FIELD, GT_OR_EQUALS_FIELD, LT_OR_EQUALS_FIELD,
            LENGTH_QUERY, EXTERNAL_METHOD_OPERATOR, EXTERNAL_PARAM_OPERATOR, DOES_NOT_HAVE, EXCLUDING
        };

    String NEWQUERY = "NQ";                 //^
    String ENDQUERY = "EQ";                 //^EQ
    String GOTO = "GOTO";                   //^NQ^GOTO-^
    String QUERY_TERM_SEPERATOR = "^";

    //Referencing operators
    String REF_DISPLAY_VALUE = "display_value";
    String REF_TABLE = "display_table";
    String EMPTY_STRING = "(empty string)";

    //Where clause timezone marker 
    String TIMEZONEMARKER = "TZ:";
    String TIMEZONE_MARKER_NEEDED = "TZMNEEDED";

    /** Appended to a field name in a read list to query for related records for a many-to-many relationships       */
    String MANY_TO_MANY_SUFFIX = ".MTM";
    
    String EXTERNAL_METHOD = "method";
    String EXTERNAL_PARAM = "param";

}
