/*
 * An empty final subclass of BaseVariant that adds no members.
 */
package unnamed;

public final class DefaultVariant extends BaseVariant {
}
