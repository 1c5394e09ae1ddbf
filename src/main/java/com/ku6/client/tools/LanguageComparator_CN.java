/*
 * Orders strings by their first character only, compared by UTF-16 code unit.
 */
package com.ku6.client.tools;

import java.util.Comparator;

public class LanguageComparator_CN implements Comparator<String> {
    public int compare(String ostr1, String ostr2) {
        return ostr1.substring(0, 1).compareTo(ostr2.substring(0, 1));
    }
}
