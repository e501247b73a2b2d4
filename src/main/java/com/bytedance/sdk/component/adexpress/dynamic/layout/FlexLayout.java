/*
 * Positions a tree of LayoutNode objects in a flex-like pass. layoutRoot measures the root through
 * the shared Measurer, builds a LayoutFrame for it, and then layoutChildren walks each node's
 * child lines recursively. Measured sizes, padding, margins and alignment styles become x, y,
 * width and height on both the frame and the node. Lines of children stack vertically and are
 * spread by justifyContent, while items inside a line run left to right, are spread by
 * alignContent and are aligned vertically by alignItems. Children with position 1 or 2 are placed
 * by resolveAlign or resolveAbsolute without moving the flow cursor, and applyFrames then calls
 * update on every node's config.
 */
package com.bytedance.sdk.component.adexpress.dynamic.layout;

import android.text.TextUtils;

import com.bytedance.sdk.component.adexpress.dynamic.model.LayoutFrame;
import com.bytedance.sdk.component.adexpress.dynamic.model.LayoutNode;
import com.bytedance.sdk.component.adexpress.dynamic.model.NodeStyle;
import com.bytedance.sdk.component.adexpress.dynamic.model.Point;
import com.bytedance.sdk.component.adexpress.core.EventFactory;

import java.util.ArrayList;
import java.util.List;

public class FlexLayout {

    /**
     * Shared by every layout pass and holds the sizes that layoutChildren reads back per node and
     * per line, so it must have measured the root before any frame is built.
     */
    protected Measurer measurer;

    private LayoutNode rootNode;

    /**
     * Result of the last layoutRoot call: the root frame with its children filled in recursively.
     */
    public LayoutFrame rootFrame;

    /**
     * Read only by resolveAbsolute, where a zero width or height means no cap on that axis; it
     * must be set before laying out position 2 children that use right or bottom.
     */
    private Bounds maxSize;

    public FlexLayout(double dynamicWidth, int sizeType, double dynamicHeight, String provider, EventFactory eventFactory) {
        measurer = new Measurer(dynamicWidth, sizeType, dynamicHeight, provider, eventFactory);
    }

    public void setMaxSize(Bounds maxSize) {
        this.maxSize = maxSize;
    }

    public void reset() {
        measurer.reset();
    }

    /**
     * Lays out the whole tree starting at (fromX, fromY); passing null reuses the root stored by
     * an earlier call.
     */
    public void layoutRoot(LayoutNode layoutNode, float fromX, float fromY) {
        if (null != layoutNode) {
            this.rootNode = layoutNode;
        }

        LayoutNode root = this.rootNode;
        float width = root.getWidth();
        float height = root.getHeight();

        // 处理wrap content
        float measureHeight = TextUtils.equals((root.getConfig().getStyle()).getHeightType(), "fixed") ? height : 65536;
        // The measurer is reset and the root measured before any frame is built, because every
        // later getSize and getLineSize read depends on this measure call.
        measurer.reset();
        measurer.measure(root, width, measureHeight);
        Measurer.Size rootRst = measurer.getSize(root);
        LayoutFrame rootFrame = new LayoutFrame();
        rootFrame.x = fromX;
        rootFrame.y = fromY;
        // If the measurer has no size for the root, the node's own width and height are used
        // instead.
        rootFrame.width = rootRst == null ? width : rootRst.width;
        rootFrame.height = rootRst == null ? height : rootRst.height;
        rootFrame.path = "root";
        // The root gets a fixed remaining width, while each child frame later receives its line's
        // leftover width.
        rootFrame.remainWidth = 1280;
        rootFrame.node = root;
        rootFrame.node.setX(rootFrame.x);
        rootFrame.node.setY(rootFrame.y);
        rootFrame.node.setWidth(rootFrame.width);
        rootFrame.node.setHeight(rootFrame.height);

        // All children are positioned before config updates run, so applyFrames sees the final
        // frame of every node.
        this.rootFrame = layoutChildren(rootFrame, 0);
        applyFrames(this.rootFrame);
    }

    /**
     * Visits frames depth first, parent before children, calling update on each node's config;
     * null or empty line lists are skipped, which covers index 0 that layoutChildren never fills.
     */
    public void applyFrames(LayoutFrame layoutFrame) {
        if (null == layoutFrame) {
            return;
        }
        layoutFrame.node.getConfig().update();

        float width =  layoutFrame.width;
        float height =  layoutFrame.height;

        float frameX =  layoutFrame.x;
        float frameY =  layoutFrame.y;

        List<List<LayoutFrame>> lines = layoutFrame.children;
        if (null == lines || lines.size() <= 0) {
            return;
        }
        for (List<LayoutFrame> line : lines) {
            if (null == line || line.size() <= 0) {
                continue;
            }
            for (LayoutFrame item : line) {
                applyFrames(item);
            }
        }
    }

    /**
     * Recursively positions the child lines of the frame's node inside its content box and appends
     * one frame per child to layoutFrame.children, returning the same frame. extra is handed down
     * unchanged, except that children of the node with id "root" receive their 1-based line number
     * instead.
     */
    public LayoutFrame layoutChildren(LayoutFrame layoutFrame, float extra) {
        LayoutNode layoutNode = layoutFrame.node;
        if (null == layoutNode) {
            return layoutFrame;
        }
        // prepareChildren runs before getChildLines; a node with no lines returns its frame
        // without touching children.
        layoutNode.prepareChildren();
        List<List<LayoutNode>> childNodes = layoutNode.getChildLines();
        if (null == childNodes || childNodes.size() <= 0) {
            return layoutFrame;
        }
        NodeStyle nodeStyle = layoutNode.getConfig().getStyle();

        float paddingTop = nodeStyle.getPaddingTop();
        float paddingRight = nodeStyle.getPaddingRight();
        float paddingBottom = nodeStyle.getPaddingBottom();
        float paddingLeft = nodeStyle.getPaddingLeft();
        float borderWidth = nodeStyle.getBorderWidth();
        String alignContent = nodeStyle.getAlignContent();

        String justifyContent = nodeStyle.getJustifyContent();

        // Left and top shift only by padding, while width and height also drop the border on both
        // sides. Example: x 0, width 300, padding 10 on each side and border 2 give left 10 and
        // width 276.
        float left = layoutFrame.x + paddingLeft;
        float top = layoutFrame.y + paddingTop;
        float width = layoutFrame.width - paddingLeft - paddingRight - borderWidth * 2;
        float height = layoutFrame.height - paddingTop - paddingBottom - borderWidth * 2;

        // nodeFrom is the flow cursor, advanced across a line and moved down between lines.
        Point nodeFrom = new Point(left, top);
        if (null == layoutFrame.children) {
            layoutFrame.children = new ArrayList<List<LayoutFrame>>();
        }

        // justify-content 计算
        float linesHeight = 0;
        // Total measured height of all lines, used to distribute free vertical space.
        for (int lineIndex = 0; lineIndex < childNodes.size(); lineIndex++) {
            List<LayoutNode> line = childNodes.get(lineIndex);
            Measurer.Size rst = measurer.getLineSize(line);
            if (null != rst) {
                linesHeight += rst.height;
            }
        }
        float justifyStart = 0;
        float justifyAdd = 0;
        // Space is distributed only when the lines don't fill the box. Example: height 100 and
        // three lines totalling 60: center starts at 20, flex-end at 40, space-around starts at 10
        // with 10 between lines, and space-between starts at 0 with 20 between lines (values
        // before FlexUtils.normalize).
        if (linesHeight < height) {
            if (TextUtils.equals(justifyContent, "center")) {
                justifyStart = (height - linesHeight) / 2;
            } else if (TextUtils.equals(justifyContent, "flex-end")) {
                justifyStart = (height - linesHeight);
            } else if (TextUtils.equals(justifyContent, "space-around")) {
                justifyAdd = (height - linesHeight) / (childNodes.size() + 1);
                justifyAdd = FlexUtils.normalize(justifyAdd);
                justifyStart = justifyAdd;
            } else if (TextUtils.equals(justifyContent, "space-between")) {
                // With a single line, space-between leaves it at the top and avoids a division by
                // zero.
                if (childNodes.size() > 1) {
                    justifyAdd = (height - linesHeight) / (childNodes.size() - 1);
                    justifyAdd = FlexUtils.normalize(justifyAdd);
                }
            }
        }
        nodeFrom.y += justifyStart;

        for (int lineIndex = 0; lineIndex < childNodes.size(); lineIndex++) {
            List<LayoutNode> line = childNodes.get(lineIndex);

            if (lineIndex + 1 >= layoutFrame.children.size()) {
                int addNum = lineIndex + 1 - layoutFrame.children.size() + 1;
                for (int addIndex = 0; addIndex < addNum; addIndex++) {
                    layoutFrame.children.add(new ArrayList<LayoutFrame>());
                }
            }

            // Sums the widths of children that are neither display flex nor positioned 1 or 2; the
            // remainder, clamped at zero, is stored on every child frame of this line as
            // remainWidth.
            float linePercent = 0;
            for (LayoutNode childNode : line) {
                NodeStyle style = childNode.getConfig().getStyle();

                String display = style.getDisplay();
                int position = style.getPosition();
                if (!TextUtils.equals(display, "flex") && position != 1 && position != 2) {
                    Measurer.Size rst = measurer.getSize(childNode);
                    if (null != rst) {
                        linePercent += rst.width;
                    }
                }
            }
            float lineRemainWidth = width - linePercent;
            lineRemainWidth = lineRemainWidth <= 0 ? 0 : lineRemainWidth;

            // In-flow width of the line, counting flex children but not positioned ones, used for
            // horizontal distribution.
            float lineWidth = 0;
            for (LayoutNode childNode : line) {
                NodeStyle style = childNode.getConfig().getStyle();
                int position = style.getPosition();
                if (position == 1 || position == 2) {
                    continue;
                }
                Measurer.Size rst = measurer.getSize(childNode);
                if (null != rst) {
                    lineWidth += rst.width;
                }
            }
            float justifyStartX = 0;
            float justifyAddY = 0;

            // Same distribution as for lines, but horizontal and driven by alignContent;
            // justifyAddY is the gap added after each in-flow child. Example: width 300, lineWidth
            // 200 and four children with space-between give a gap of 100/3 before normalize.
            if (lineWidth < width) {
                if (TextUtils.equals(alignContent, "center")) {
                    justifyStartX = (width - lineWidth) / 2;
                } else if (TextUtils.equals(alignContent, "flex-end")) {
                    justifyStartX = (width - lineWidth);
                } else if (TextUtils.equals(alignContent, "space-around")) {
                    justifyAddY = (width - lineWidth) / (line.size() + 1);
                    justifyAddY = FlexUtils.normalize(justifyAddY);
                    justifyStartX = justifyAddY;
                } else if (TextUtils.equals(alignContent, "space-between")) {
                    if (line.size() > 1) {
                        justifyAddY = (width - lineWidth) / (line.size() - 1);
                        justifyAddY = FlexUtils.normalize(justifyAddY);
                    }
                }
            }
            nodeFrom.x += justifyStartX;

            // Line height is the tallest in-flow child; positioned children count as zero so they
            // cannot stretch the line.
            float lineHeight = 0;
            for (LayoutNode childNodeLine : line) {
                Measurer.Size rst = measurer.getSize(childNodeLine);
                float h = 0;
                if (null != rst) {
                    h = rst.height;
                }
                NodeStyle style = childNodeLine.getConfig().getStyle();
                int position = style.getPosition();
                if (position == 1 || position == 2) {
                    h = 0;
                }
                lineHeight = Math.max(lineHeight, h);
            }

            for (LayoutNode childNode : line) {
                Measurer.Size childNodeSize = measurer.getSize(childNode);

                NodeStyle childNodeStyle = childNode.getConfig().getStyle();

                float childNodeMT = childNodeStyle.getMarginTop();
                float childNodeMR = childNodeStyle.getMarginRight();
                float childNodeMB = childNodeStyle.getMarginBottom();
                float childNodeML = childNodeStyle.getMarginLeft();

                float childNodeWidth = 0;
                if (null != childNodeSize){
                    childNodeWidth = childNodeSize.width;
                }

                float childNodeHeight = 0;
                if (null != childNodeSize){
                    childNodeHeight = childNodeSize.height;
                }

                float cExtra = extra;
                if (TextUtils.equals(layoutNode.getId(), "root")) {
                    cExtra = lineIndex + 1;
                }

                // childNodeFrom aliases the cursor; positioned children replace it with a new
                // Point, so their placement never moves the cursor.
                Point childNodeFrom = nodeFrom;

                // 节点跟随父容器
                if (childNodeStyle.getPosition() == 1) {
                    // Sizes passed to the resolvers exclude margins, matching the frame width and
                    // height computed below.
                    Point rst = resolveAlign(layoutFrame, childNodeStyle, childNodeWidth - childNodeMR - childNodeML, childNodeHeight - childNodeMT - childNodeMB);
                    childNodeFrom = rst;
                }

                // 绝对布局
                if (childNodeStyle.getPosition() == 2) {
                    // Absolute placement uses the root's measured size and is not offset by this
                    // frame or by the root's fromX and fromY.
                    Point rst = resolveAbsolute(childNodeStyle, measurer.getSize(rootNode), new Measurer.Size(childNodeWidth - childNodeMR - childNodeML, childNodeHeight - childNodeMT - childNodeMB));
                    childNodeFrom = rst;
                }
                // 相对于父容器垂直方向对齐
                String alignItem = nodeStyle.getAlignItems();
                float addY = 0;
                if (lineHeight > childNodeHeight && !TextUtils.equals(alignItem, "flex-start")) {
                    switch (alignItem) {
                        case "center":
                            addY = (lineHeight - childNodeHeight) / 2;
                            break;
                        case "flex-end":
                            addY = lineHeight - childNodeHeight;
                            break;
                        default:
                            break;
                    }
                }

                LayoutFrame nodeFrame = new LayoutFrame();
                // Measured sizes include margins, so the frame starts after the left and top
                // margins and shrinks by both margins on each axis. Example: measured width 120
                // with margins of 10 and 10 gives x = cursor + 10 and width 100.
                nodeFrame.x = childNodeFrom.x + childNodeML;
                nodeFrame.y = childNodeFrom.y + childNodeMT + addY;
                nodeFrame.width = childNodeWidth - childNodeMR - childNodeML;
                nodeFrame.height = childNodeHeight - childNodeMT - childNodeMB;
                nodeFrame.path = layoutFrame.path + "." + childNode.getId();
                nodeFrame.parent = layoutFrame;
                nodeFrame.node = childNode;
                nodeFrame.remainWidth = lineRemainWidth;
                nodeFrame.lineNodes = line;
                // The node receives its geometry before the recursion, since its own children are
                // laid out from this frame.
                nodeFrame.node.setX(nodeFrame.x);
                nodeFrame.node.setY(nodeFrame.y);
                nodeFrame.node.setWidth(nodeFrame.width);
                nodeFrame.node.setHeight(nodeFrame.height);

                nodeFrame = layoutChildren(nodeFrame, cExtra);

                // 行列表从下标1开始存放
                List<LayoutFrame> items = layoutFrame.children.get(lineIndex + 1);
                items.add(nodeFrame);

                // Only in-flow children advance the cursor, by their full measured width plus the
                // alignContent gap.
                if (childNodeStyle.getPosition() != 1 && childNodeStyle.getPosition() != 2) {
                    nodeFrom.x += childNodeWidth + justifyAddY;
                }
            }
            // The next line starts back at the content's left edge, below the tallest child plus
            // the justifyContent gap, and justifyStartX is applied again from this reset.
            nodeFrom.x = left;
            nodeFrom.y += lineHeight + justifyAdd;
        }
        return layoutFrame;
    }

    /**
     * Caps used by resolveAbsolute; only width and height are read in this class.
     */
    static class Bounds{
        float width;
        float height;
        float extra;
    }

    /**
     * Places a position 2 node from its configured edges only: left wins over right and top over
     * bottom, and with neither set on an axis it sits at 0. A right edge measures from the root
     * width, capped by maxSize.width when that is nonzero; for example, root 400, cap 360, right
     * 10 and node 50 give x 300. A bottom edge measures from maxSize.height whenever it is
     * nonzero, even when that is larger than the root height.
     */
    private Point resolveAbsolute(NodeStyle nodeStyle, Measurer.Size layoutSST, Measurer.Size nodeSize) {
        // left top right bottom 默认不配， 若配了以配的为准
        float left = nodeStyle.getLeft();
        float top = nodeStyle.getTop();
        float right = nodeStyle.getRight();
        float bottom = nodeStyle.getBottom();
        boolean leftM = nodeStyle.hasLeft();
        boolean rightM = nodeStyle.hasRight();
        boolean topM = nodeStyle.hasTop();
        boolean bottomM = nodeStyle.hasBottom();
        float from_x = 0;
        float from_y = 0;
        if (leftM) {
            from_x = left;
        } else if (rightM) {
            float aw = layoutSST.width;
            if (this.maxSize.width != 0) {
                aw = Math.min(aw, this.maxSize.width);
            }
            from_x = aw - right - nodeSize.width;
        } else {
            from_x = 0;
        }

        if (topM) {
            from_y = top;
        } else if (bottomM) {
            float sh = layoutSST.height;
            if (this.maxSize.height != 0) {
                sh = this.maxSize.height;
            }
            from_y = sh - bottom - nodeSize.height;
        } else {
            from_y = 0;
        }
        return new Point(from_x, from_y);
    }

    /**
     * Places a position 1 node inside its parent frame according to alignMode. "0" uses configured
     * edges on both axes, "1" centers horizontally and uses top or bottom, "2" centers vertically
     * and uses left or right, and "3" centers on both. An unset edge or any other mode leaves the
     * parent's top-left corner on that axis.
     */
    private Point resolveAlign(LayoutFrame parentFrame, NodeStyle nodeStyle, float nodeWidth, float nodeHeight) {
        float from_x = parentFrame.x;
        float from_y = parentFrame.y;
        // left top right bottom 默认不配， 若配了以配的为准
        float left = nodeStyle.getLeft();
        float top = nodeStyle.getTop();
        float right = nodeStyle.getRight();
        float bottom = nodeStyle.getBottom();
        boolean leftM = nodeStyle.hasLeft();
        boolean rightM = nodeStyle.hasRight();
        boolean topM = nodeStyle.hasTop();
        boolean bottomM = nodeStyle.hasBottom();

        String direction = nodeStyle.getAlignMode();
        float pw = parentFrame.width;
        float ph = parentFrame.height;

        if (TextUtils.equals(direction, "0")) {
            if (leftM) {
                from_x = parentFrame.x + left;
            } else if (rightM) {
                // Example: parent x 0, width 300, right 20 and node width 100 give x 180.
                from_x = parentFrame.x + pw - right - nodeWidth;
            }

            if (topM) {
                from_y = parentFrame.y + top;
            } else if (bottomM) {
                from_y = parentFrame.y + ph - bottom - nodeHeight;
            }
        }

        if (TextUtils.equals(direction, "1")) {
            from_x = parentFrame.x + (pw - nodeWidth) / 2;
            if (topM) {
                from_y = parentFrame.y + top;
            } else if (bottomM) {
                from_y = parentFrame.y + ph - bottom - nodeHeight;
            }
        }

        if (TextUtils.equals(direction, "2")) {
            from_y = parentFrame.y + (ph - nodeHeight) / 2;

            if (leftM) {
                from_x = parentFrame.x + left;
            } else if (rightM) {
                from_x = parentFrame.x + pw - right - nodeWidth;
            }
        }

        if (TextUtils.equals(direction, "3")) {
            from_x = parentFrame.x + (pw - nodeWidth) / 2;
            from_y = parentFrame.y + (ph - nodeHeight) / 2;
        }
        return new Point(from_x, from_y);
    }
}
