/*
 * Turns layout callbacks into canvas items and registers them in one PuzzleLayout, which getPuzzle
 * returns. Every callback scales its rectangle in place through the LayoutConfig singleton. Lines
 * are kept in two lists: plain lines from addLine and tracked lines from addTrackedLine.
 * Connectors and line items find a line by searching with a placeholder LayoutLine of the same
 * name and zero coordinates. For that reason lines must be added before the components and line
 * items that name them, and items must exist before linkItems or attachItems name them.
 */
package app.layout.builder;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.Gravity;

import app.canvas.Connector;
import app.canvas.LayoutGroup;
import app.canvas.LayoutImageView;
import app.canvas.LayoutItem;
import app.canvas.LayoutLine;
import app.canvas.LineAction;
import app.canvas.LineShape;
import app.canvas.PathMask;
import app.canvas.ShapeGroup;
import app.canvas.ShapeImageView;
import app.canvas.ShapeItem;
import app.layout.BackgroundSpec;
import app.layout.GravityDrawable;
import app.layout.ImageExtras;
import app.layout.LayoutConfig;
import app.layout.LayoutDrawable;
import app.layout.PathParser;

import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * PuzzleLayoutBuilder collects data for puzzle layout
 */
public class PuzzleLayoutBuilder implements LayoutCallback
{
    /**
     * Smallest unscaled width or height of any component seen so far, starting from the config
     * default. It is copied into the puzzle by getPuzzle.
     */
    private float minSize = LayoutConfig.DEFAULT_MIN_SIZE;

    /**
     * Used to construct views and to open asset files for path masks.
     */
    private Context context;

    /**
     * The one puzzle this builder fills; getPuzzle returns this same instance on every call.
     */
    private PuzzleLayout layoutPuzzle;

    /**
     * Null until the first addLine. Connectors and handlers receive clones of these lines rather
     * than the stored objects.
     */
    private List<LayoutLine> defaultLines; // default lines

    /**
     * Filled by addTrackedLine and shared by reference. Stays null until the first tracked line,
     * so any handler or line item that looks lines up must come after it.
     */
    private List<LayoutLine> customLines; // public lines

    public PuzzleLayoutBuilder(Context context)
    {
        this.context = context;
        layoutPuzzle = new PuzzleLayout();
    }

    /**
     * Builds one LineAction per entry of the component's handler array, each bound to the given
     * connector, and returns an empty list when there is none. The entry's "name" selects a
     * tracked line. "limit" or "limit_y" sets the scaled position. Three keys choose ADD or DEL
     * from the strings "add" and "del". "add_lines" attaches cloned plain lines, each chained to a
     * previous line. A JSONException outside the inner try blocks, such as a missing "name",
     * leaves the method.
     */
    private List<LineAction> parseHandlers(Connector connector, ImageExtras component) throws JSONException
    {
        JSONArray handlers = component.getHandlers();
        List<LineAction> listHandler = new ArrayList<>();
        if (handlers != null)
        {
            LayoutConfig config = LayoutConfig.getInstance();
            for (int i = 0; i < handlers.length(); i++)
            {
                LineAction handler = new LineAction();
                handler.setLineHolder(connector);
                JSONObject jsonHandler = handlers.getJSONObject(i);
                String nameLine = jsonHandler.getString("name");
                // Takes the shared tracked-line instance from customLines itself, not a copy.
                handler.setLine(customLines.get(customLines.indexOf(new LayoutLine(nameLine, 0, 0, 0, 0))));
                if (!jsonHandler.isNull("limit"))
                {
                    // The limit arrives as a string and is scaled, then truncated: "40" becomes
                    // (int) scale(40).
                    handler.setPosition((int)config.scale(Integer.valueOf(jsonHandler.getString("limit"))));
                }
                if (!jsonHandler.isNull("limit_y"))
                {
                    // Runs after the "limit" branch, so when both keys are present the limit_y
                    // position wins and borderFromY is also set.
                    handler.setPosition((int) config.scale(Integer.valueOf(jsonHandler.getString("limit_y"))));
                    handler.setBorderFromY(true);
                }
                if (!jsonHandler.isNull("greater_than"))
                {
                    String greaterThen = jsonHandler.getString("greater_than");
                    // Only "add" and "del" are recognised; any other string leaves the above
                    // action untouched.
                    if ("add".equals(greaterThen))
                    {
                        handler.setAboveAction(LineAction.MoveType.ADD);
                    }
                    else if ("del".equals(greaterThen))
                    {
                        handler.setAboveAction(LineAction.MoveType.DEL);
                    }
                }
                if (!jsonHandler.isNull("less_than"))
                {
                    String lessThen = jsonHandler.getString("less_than");
                    // Same mapping as greater_than, applied to the below action.
                    if ("add".equals(lessThen))
                    {
                        handler.setBelowAction(LineAction.MoveType.ADD);
                    }
                    else if ("del".equals(lessThen))
                    {
                        handler.setBelowAction(LineAction.MoveType.DEL);
                    }
                }
                if (!jsonHandler.isNull("padding_change"))
                {
                    String paddingChange = jsonHandler.getString("padding_change");
                    // Same mapping again, applied to the handler's move type.
                    if ("add".equals(paddingChange))
                    {
                        handler.setMoveType(LineAction.MoveType.ADD);
                    }
                    else if ("del".equals(paddingChange))
                    {
                        handler.setMoveType(LineAction.MoveType.DEL);
                    }
                }
                if (!jsonHandler.isNull("add_lines"))
                {
                    JSONArray addLines = jsonHandler.getJSONArray("add_lines");
                    List<LayoutLine> layoutLines = new ArrayList<>();
                    for (int j = 0; j < addLines.length(); j++)
                    {
                        JSONObject addLine = addLines.getJSONObject(j);
                        LayoutLine line = null;
                        try
                        {
                            // A missing "name" here throws a JSONException that the surrounding
                            // catch does not cover, so it leaves parseHandlers.
                            line = defaultLines.get(defaultLines.indexOf(new LayoutLine(addLine.getString("name"), 0, 0, 0, 0))).clone();
                        }
                        catch (CloneNotSupportedException e)
                        {
                            e.printStackTrace();
                        }
                        try
                        {
                            // A missing "previous" is caught below, and that add_lines entry is
                            // dropped.
                            String previousName = addLine.getString("previous");
                            LayoutLine previous = null;
                            // The previous line is looked up among tracked lines first and used
                            // shared. Failing that, a plain line is cloned. If neither list has
                            // the name, continue skips this entry entirely.
                            int indexCustom = customLines.indexOf(new LayoutLine(previousName, 0, 0, 0, 0));
                            if (indexCustom != -1)
                            {
                                previous = customLines.get(indexCustom);
                            }
                            else
                            {
                                int index = defaultLines.indexOf(new LayoutLine(previousName, 0, 0, 0, 0));
                                if(index != -1)
                                {
                                    try
                                    {
                                        previous = defaultLines.get(index).clone();
                                    }
                                    catch (CloneNotSupportedException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                                else
                                {
                                    continue;
                                }
                            }
                            line.setPreviousLine(previous);
                            layoutLines.add(line);
                        }
                        catch (JSONException ex)
                        {
                            ex.printStackTrace();
                        }
                    }
                    handler.setLines(layoutLines);
                }
                listHandler.add(handler);
            }
        }
        return listHandler;
    }

    /**
     * Turns strings of the form "a-b" into map entries a→b; for example "left-top" maps left to
     * top. A later entry with the same key overwrites an earlier one. Only the first two parts of
     * a split are kept, so "a-b-c" still gives a→b. Each entry must contain a '-', because only
     * JSONException is caught.
     */
    private Map<String,String> parsePaddingOrientation(ImageExtras component)
    {
        JSONArray jsonArray = component.getPaddingOrientation();
        Map<String,String> paddingOrientation = new HashMap<>();
        if (jsonArray != null)
        {
            // an entry that cannot be read is skipped
            for (int i = 0; i < jsonArray.length(); i++)
            {
                try
                {
                    String[] pair = jsonArray.getString(i).split("-");
                    paddingOrientation.put(pair[0], pair[1]);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return paddingOrientation;
    }

    /**
     * Parses the component's mask string as a JSON array. For each object it opens the SVG asset
     * named by "PathMaskPath" and reads the "d" attribute of the first <path> element. It then
     * parses that into a Path and adds it as a PathMask to the shape. A JSONException anywhere
     * stops processing of the remaining masks, though masks already added stay.
     */
    private void addPathMasks(ImageExtras imageExtras, ShapeItem shapeItem, Rect positionRect)
    {
        try
        {
            JSONArray arrayPathMask = new JSONArray(imageExtras.getPathMasks());
            for (int i = 0; i < arrayPathMask.length(); i++)
            {
                JSONObject pathObject = arrayPathMask.getJSONObject(i);
                String pathMaskSvg = null;
                // Any failure while opening or parsing the asset is printed and leaves pathMaskSvg
                // null; the loop still goes on to build a mask.
                try (InputStream in = context.getAssets().open(pathObject.getString("PathMaskPath")))
                {
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document d = builder.parse(in);
                    Node path = d.getDocumentElement().getElementsByTagName("path").item(0);
                    NamedNodeMap attributes = path.getAttributes();
                    pathMaskSvg = attributes.getNamedItem("d").getNodeValue();
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                Path pathMask = null;
                try
                {
                    pathMask = new PathParser().parse(pathMaskSvg);
                }
                catch (ParseException ex)
                {
                    ex.printStackTrace();
                }
                // Derives a per-unit factor by scaling 1000 and dividing back; if scale(1000)
                // returns 1500 the factor is 1.5.
                float scaleValue = LayoutConfig.getInstance().scale(1000) / 1000;

                PathMask mask = new PathMask();
                mask.setPath(pathMask, scaleValue);
                if (!pathObject.isNull("PathMaskGravity"))
                {
                    String gravityMask = pathObject.getString("PathMaskGravity");
                    // NO_GRAVITY is the default, so an unrecognised gravity string ends up as
                    // NO_GRAVITY. setGravity is only called when the key is present.
                    int gravity = Gravity.NO_GRAVITY;
                    if ("bottom".equals(gravityMask))
                    {
                        gravity = Gravity.BOTTOM;
                    }
                    else if ("top".equals(gravityMask))
                    {
                        gravity = Gravity.TOP;
                    }
                    else if ("right".equals(gravityMask))
                    {
                        gravity = Gravity.RIGHT;
                    }
                    else if ("left".equals(gravityMask))
                    {
                        gravity = Gravity.LEFT;
                    }
                    else if ("center".equals(gravityMask))
                    {
                        gravity = Gravity.CENTER;
                    }
                    else if ("no_gravity".equals(gravityMask))
                    {
                        gravity = Gravity.NO_GRAVITY;
                    }
                    mask.setGravity(gravity);
                }
                shapeItem.addPathMask(mask);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The caller's Rect is overwritten with scaled values, not copied. The view's location is then
     * built from those scaled values.
     */
    @Override
    public void addImage(String name, Rect location, String mediaUrl)
    {
        LayoutConfig config = LayoutConfig.getInstance();
        location.left = (int)config.scale(location.left);
        location.right = (int)config.scale(location.right);
        location.top = (int)config.scale(location.top);
        location.bottom = (int)config.scale(location.bottom);

        ShapeImageView itemImageView = new ShapeImageView(context);
        itemImageView.setName(name);
        itemImageView.setImagePathFile(mediaUrl);
        itemImageView.setLocationRect(new RectF(location));

        layoutPuzzle.addImageItem(itemImageView);
    }

    /**
     * The view type is chosen in three ways. A non-connector gets a plain LayoutImageView. A
     * connector whose shape type is "shape" gets a ShapeItem with path masks. Any other connector
     * gets a Connector wired to lines and handlers. Every view then gets drawables, location,
     * name, puzzle and extras, and is added as a component.
     */
    @Override
    public void addComponent(String name, Rect location, ImageExtras component)
    {
        LayoutConfig config = LayoutConfig.getInstance();

        // Measured before scaling, so minSize stays in layout units. A 120×80 component lowers it
        // to 80 when the current minimum is larger.
        minSize = Math.min(location.width(), minSize);
        minSize = Math.min(location.height(), minSize);

        location.left = (int)config.scale(location.left);
        location.right = (int)config.scale(location.right);
        location.top = (int)config.scale(location.top);
        location.bottom = (int)config.scale(location.bottom);

        LayoutImageView componentViewItem;

        if (!component.isConnector())
        {
            componentViewItem = new LayoutImageView(context);
        }
        else
        {
            if ("shape".equals(component.getShapeType()))
            {
                componentViewItem = new ShapeItem(context);
                componentViewItem.setName(name);
                ShapeItem shapeItem = (ShapeItem) componentViewItem;
                addPathMasks(component, shapeItem, location);
            }
            else
            {
                Connector connect = new Connector(context);
                componentViewItem = connect;
                componentViewItem.setName(name);

                List<LayoutLine> layoutLines = new ArrayList<>();

                String lines = component.getLineNames();
                // Names are split on commas without trimming, so "a, b" looks up " b" with its
                // leading space.
                String[] arrayLines = lines.split(",");
                for (String strLine:arrayLines)
                {
                    LayoutLine defaultLine = new LayoutLine(strLine, 0, 0, 0, 0);
                    // customLines is null until the first tracked line, and that case counts as no
                    // match. A tracked line is shared; otherwise a plain line is cloned, and a
                    // name found in neither list is skipped.
                    int indexCustom = customLines != null ? customLines.indexOf(defaultLine) : -1;
                    if (indexCustom != -1)
                    {
                        layoutLines.add(customLines.get(indexCustom));
                    }
                    else
                    {
                        int indexDefault = defaultLines.indexOf(defaultLine);
                        if(indexDefault != -1)
                        {
                            try
                            {
                                LayoutLine clone = defaultLines.get(indexDefault).clone();
                                layoutLines.add(clone);
                            }
                            catch (CloneNotSupportedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                // parseHandlers runs first, so if it throws, none of the three setters below runs
                // and the connector keeps no lines, handlers or padding map.
                try
                {
                    List<LineAction> listHandler = parseHandlers(connect, component);
                    connect.setLineList(layoutLines);
                    connect.setHandlers(listHandler);
                    connect.setPaddingOrientation(parsePaddingOrientation(component));
                }
                catch (Exception e){}
            }
        }
        if (component.hasLayoutDraw())
        {
            componentViewItem.setLayoutDraw(new LayoutDrawable(componentViewItem));
        }
        // Applied after the layout drawable, so when both flags are set the gravity drawable
        // replaces it.
        if (component.hasGravityDraw())
        {
            componentViewItem.setLayoutDraw(new GravityDrawable(componentViewItem, component.getGravity()));
        }
        componentViewItem.setLocationRect(new RectF(location));
        // Set again for every view type, including the plain LayoutImageView branch, which did not
        // name it earlier.
        componentViewItem.setName(name);
        componentViewItem.setLayoutPuzzle(layoutPuzzle);
        componentViewItem.setImageExtras(component);
        layoutPuzzle.addComponentItem(componentViewItem);
    }

    /**
     * Widens the rectangle by 36 layout units on each side horizontally before scaling. Left 100
     * and right 300 become scale(64) and scale(336).
     */
    @Override
    public void addLabel(String name, Rect location)
    {
        LayoutConfig config = LayoutConfig.getInstance();
        location.left  = (int)config.scale(location.left -  36);
        location.right = (int)config.scale(location.right + 36);
        location.top = (int)config.scale(location.top);
        location.bottom = (int)config.scale(location.bottom);
        ShapeGroup labelItem = new ShapeGroup();
        labelItem.setName(name);
        labelItem.setLocationRect(new RectF(location));
        layoutPuzzle.addGroupItem(labelItem);
    }

    /**
     * Every item in getAllItems whose name equals name is processed. For each target name, matches
     * are searched in the shape list, the line list and the full list in that order. Every match
     * is linked, so an item listed in several collections is linked once per collection.
     */
    @Override
    public void linkItems(String name, List<String> topItems, List<String> bottomItems)
    {
        for(LayoutItem i: layoutPuzzle.getAllItems())
        {
            if(i.getName().equals(name))
            {
                for(String t: topItems)
                {
                    for(LayoutItem n: layoutPuzzle.getShapeItems())
                    {
                        if(n.getName().equals(t))
                        {
                            i.linkTopItem(n);
                        }
                    }
                    for(LayoutItem j: layoutPuzzle.getLineItems())
                    {
                        if(j.getName().equals(t))
                        {
                            i.linkTopItem(j);
                        }
                    }
                    for (LayoutItem k:layoutPuzzle.getAllItems())
                    {
                        if(k.getName().equals(t))
                        {
                            i.linkTopItem(k);
                        }
                    }
                }
                for(String t: bottomItems)
                {
                    for(LayoutItem n: layoutPuzzle.getShapeItems())
                    {
                        if(n.getName().equals(t))
                        {
                            i.linkBottomItem(n);
                        }
                    }
                    for(LayoutItem j: layoutPuzzle.getLineItems())
                    {
                        if(j.getName().equals(t))
                        {
                            i.linkBottomItem(j);
                        }
                    }
                    for (LayoutItem k:layoutPuzzle.getAllItems())
                    {
                        if(k.getName().equals(t))
                        {
                            i.linkBottomItem(k);
                        }
                    }
                }
            }
        }
    }

    /**
     * Widens the rectangle by 36 layout units above and below before scaling. Top 50 and bottom
     * 150 become scale(14) and scale(186).
     */
    @Override
    public void addSpacer(String name, Rect location)
    {
        LayoutConfig config = LayoutConfig.getInstance();
        location.left = (int)config.scale(location.left);
        location.right = (int)config.scale(location.right);
        location.top = (int)config.scale(location.top - 36);
        location.bottom = (int)config.scale(location.bottom + 36);
        LayoutGroup spacerItem = new LayoutGroup();
        spacerItem.setName(name);
        spacerItem.setLocationRect(new RectF(location));
        layoutPuzzle.addSpacerItem(spacerItem);
    }

    /**
     * Only line items are searched for the named item. Target names are looked up in the shape
     * list, the full list and the line list, and every match is added.
     */
    @Override
    public void attachItems(String name, List<String> topItems, List<String> bottomItems)
    {
        for (LayoutItem i:layoutPuzzle.getLineItems())
        {
            if(i.getName().equals(name))
            {
                for (String t:topItems)
                {
                    for (LayoutItem n:layoutPuzzle.getShapeItems())
                    {
                        if(n.getName().equals(t))
                        {
                            i.addBottomItem(n);
                        }
                    }
                    for (LayoutItem k:layoutPuzzle.getAllItems())
                    {
                        if(k.getName().equals(t))
                        {
                            i.addBottomItem(k);
                        }
                    }
                    for (LayoutItem j:layoutPuzzle.getLineItems())
                    {
                        if(j.getName().equals(t))
                        {
                            i.addBottomItem(j);
                        }
                    }
                }
                for (String b:bottomItems)
                {
                    for (LayoutItem n:layoutPuzzle.getShapeItems())
                    {
                        if(n.getName().equals(b))
                        {
                            i.addTopItem(n);
                        }
                    }
                    for (LayoutItem k:layoutPuzzle.getAllItems())
                    {
                        if(k.getName().equals(b))
                        {
                            i.addTopItem(k);
                        }
                    }
                    for (LayoutItem j:layoutPuzzle.getLineItems())
                    {
                        if(j.getName().equals(b))
                        {
                            i.addTopItem(j);
                        }
                    }
                }
            }
        }
    }

    /**
     * The named tracked line must already exist, because it is fetched from customLines. The line
     * item holds that shared instance.
     */
    @Override
    public void addLineItem(String name, Rect location, String nameLine)
    {
        LayoutConfig config = LayoutConfig.getInstance();
        location.left = (int)config.scale(location.left);
        location.right = (int)config.scale(location.right);
        location.top = (int)config.scale(location.top);
        location.bottom = (int)config.scale(location.bottom);
        LineShape lineItem = new LineShape();
        lineItem.setName(name);
        lineItem.setLocationRect(new RectF(location));
        lineItem.setLine(customLines.get(customLines.indexOf(new LayoutLine(nameLine, 0, 0, 0, 0))));
        layoutPuzzle.addLineShape(lineItem);
    }

    /**
     * The scaled rectangle's corners become the line's endpoints. The same object is kept in
     * defaultLines for later cloning and also registered with the puzzle.
     */
    @Override
    public void addLine(String name, Rect location)
    {
        if (defaultLines == null)
        {
            defaultLines = new ArrayList<>();
        }
        LayoutConfig config = LayoutConfig.getInstance();
        location.left = (int)config.scale(location.left);
        location.right = (int)config.scale(location.right);
        location.top = (int)config.scale(location.top);
        location.bottom = (int)config.scale(location.bottom);
        LayoutLine line = new LayoutLine(name, location.left, location.top, location.right, location.bottom);
        defaultLines.add(line);
        layoutPuzzle.addLine(line);
    }

    /**
     * Tracked lines are marked public. Their min and max borders are scaled with the same config
     * as the coordinates. The stored object is shared by reference with every connector, handler
     * and line item that names it.
     */
    @Override
    public void addTrackedLine(String name, Rect location, boolean borderFromY, float minBorder, float maxBorder)
    {
        if(customLines == null)
        {
            customLines = new ArrayList<>();
        }
        LayoutConfig config = LayoutConfig.getInstance();
        location.left = (int)config.scale(location.left);
        location.right = (int)config.scale(location.right);
        location.top = (int)config.scale(location.top);
        location.bottom = (int)config.scale(location.bottom);
        LayoutLine trackLine = new LayoutLine(name, location.left, location.top, location.right, location.bottom);
        trackLine.setPublic(true);
        trackLine.setBorderFromY(borderFromY);
        trackLine.setMinBorder(config.scale(minBorder));
        trackLine.setMaxBorder(config.scale(maxBorder));
        customLines.add(trackLine);
        layoutPuzzle.addLine(trackLine);
    }

    /**
     * Stores the background spec on the puzzle, then reloads LayoutConfig from the spec's path.
     */
    @Override
    public void setPuzzleConfig(BackgroundSpec data)
    {
        layoutPuzzle.setBackground(data);
        LayoutConfig.load(context, data.getPath());
    }

    /**
     * minSize is copied at call time, so components added after this call change the puzzle's
     * minimum only if getPuzzle is called again.
     */
    public PuzzleLayout getPuzzle()
    {
        layoutPuzzle.setMinSize(minSize);
        return layoutPuzzle;
    }
}
