/*
 * Declares four plain enum constants, with no fields or methods of their own.
 */
package app.alvovel.analytics

enum class ScientificClass {
    PUBLISHED_CORE_PRODUCT_MAPPING,
    EVIDENCE_INFORMED_ESTIMATE,
    PRODUCT_MODEL,
    EXPERIMENTAL
}
