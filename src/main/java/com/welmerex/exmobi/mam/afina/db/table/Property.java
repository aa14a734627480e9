package com.welmerex.exmobi.mam.afina.db.table;

/**
 * A bean field mapped to a table column (base of Id).
 */
public class Property {
}
