package com.hp.systinet.platform.rest.parsing;

/**
 * An interface for a lexer, responsible for transformation of syntax we
 * propagate to customers to a syntax for database.
 * 
 */
public interface StringLexer {

    /**
     * Transforms a given stringToken to a form for database, where the
     * wildcard <code>*</code> is replaced by the SQL wildcard <code>%</code>.
     * 
     * @param stringToken a string token to convert to database search
     *            specification
     * @return a transformed string token
     */
    public String tokenize(String stringToken);
    
    /**
     * Transforms a given stringToken to a form for database, where the
     * wildcard <code>*</code> is replaced by the SQL wildcard <code>%</code>.
     * 
     * @param stringToken a string token to convert to database search
     *            specification
     * @param prefix a prefix to put in front of a string
     * @param suffix a suffix to put behind of a string
     * @return a transformed string token
     */
    public String tokenize(String stringToken, String prefix, String suffix);
}
