package refreshconstant;

/** How a header or footer moves: with the content (Translate) or fixed behind it. */
public enum SpinnerStyle {
    Translate,
    FixedBehind
}
