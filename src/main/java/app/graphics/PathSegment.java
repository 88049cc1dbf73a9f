package app.graphics;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

/**
 * One command of SVG-style path data with its numeric arguments, as AppHelper.parsePathNodes
 * makes them. androidx's PathParser.PathDataNode does this work, but its constructors are not
 * public, so toPath hands the commands to it through its public fields.
 */
public final class PathSegment {
    public final char type;
    public final float[] params;

    public PathSegment(char type, float[] params) {
        this.type = type;
        this.params = params;
    }

    public PathSegment(PathSegment other) {
        this.type = other.type;
        this.params = other.params.clone();
    }

    /** Adds the commands to path, as PathParser.PathDataNode.nodesToPath does. */
    public static void toPath(PathSegment[] segments, Path path) {
        // One empty close command per segment gives as many nodes to fill in.
        StringBuilder closes = new StringBuilder();
        for (int i = 0; i < segments.length; i++) {
            closes.append('z');
        }
        PathParser.PathDataNode[] nodes = PathParser.createNodesFromPathData(closes.toString());
        for (int i = 0; i < segments.length; i++) {
            nodes[i].mType = segments[i].type;
            nodes[i].mParams = segments[i].params;
        }
        PathParser.PathDataNode.nodesToPath(nodes, path);
    }
}
