/*
 * Property subtype that adds no members, so it behaves exactly like Property.
 */
package com.welmerex.exmobi.mam.afina.db.table;

public class Id extends Property {
}
