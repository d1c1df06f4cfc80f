package unnamed;

/**
 * Adds no members; all behaviour comes from BaseLoader.
 */
public final class DefaultLoader extends BaseLoader {}
