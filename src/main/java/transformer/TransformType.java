/*
 * Five transform kinds as plain constants, with no fields or behavior.
 */
package transformer;

public enum TransformType {
    Translate, Scale, FixedBehind, FixedFront, MatchLayout,
}
