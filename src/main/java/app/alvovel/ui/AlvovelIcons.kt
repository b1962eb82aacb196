/*
 * Declares an empty object that holds no icons or other members.
 */
package app.alvovel.ui

object AlvovelIcons
