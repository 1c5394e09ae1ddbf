/*
 * Orders strings alphabetically while ignoring letter case.
 */
package com.ku6.client.tools;

import java.util.Comparator;

public class LanguageComparator_EN implements Comparator<String> {
    public int compare(String ostr1, String ostr2) {
        return ostr1.compareToIgnoreCase(ostr2);
    }
    
}
