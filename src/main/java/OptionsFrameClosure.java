/**
 * Declares an empty class with no fields, methods or body.
 */
class OptionsFrameClosure {}
