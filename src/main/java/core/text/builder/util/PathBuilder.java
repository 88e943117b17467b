package core.text.builder.util;

/**
 * Joins the parts of a path or link: PathBuilder.create(a).append(b).toString() is a + b.
 */
public class PathBuilder {
    public final StringBuilder builder;

    public PathBuilder(String start) {
        builder = new StringBuilder(start);
    }

    public static PathBuilder create(String start) {
        return new PathBuilder(start);
    }

    public PathBuilder append(String part) {
        builder.append(part);
        return this;
    }

    @Override
    public String toString() {
        return builder.toString();
    }
}
