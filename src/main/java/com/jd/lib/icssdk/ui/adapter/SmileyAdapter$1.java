/*
 * Declares an empty package-private class that has no members.
 */
package com.jd.lib.icssdk.ui.adapter;

class SmileyAdapter$1 {
}
