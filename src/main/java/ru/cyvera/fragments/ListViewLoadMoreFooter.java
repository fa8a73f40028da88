/*
 * Declares an empty class with no fields, constructors or methods.
 */
package ru.cyvera.fragments;

public class ListViewLoadMoreFooter {
}
