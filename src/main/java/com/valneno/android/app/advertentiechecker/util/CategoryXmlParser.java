/*
 * Builds a CategoryTree from XML with the JDK DOM parser. Each element named c becomes a
 * CategoryGroup made from its id and name attributes. Each sc element beneath it becomes a
 * ProductCategory added to that group. Any exception while reading or converting discards
 * everything parsed so far and yields an empty tree, so the method neither throws an exception nor
 * returns null.
 */
package com.valneno.android.app.advertentiechecker.util;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import com.valneno.android.app.advertentiechecker.model.CategoryGroup;
import com.valneno.android.app.advertentiechecker.model.CategoryTree;
import com.valneno.android.app.advertentiechecker.model.ProductCategory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the category configuration XML and creates a tree
 * structure with categories.
 */
public final class CategoryXmlParser {

    public static CategoryTree parse(InputStream source) {
        CategoryTree tree = new CategoryTree();
        try {
            DocumentBuilderFactory docFac = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFac.newDocumentBuilder();
            Document doc = docBuilder.parse(source);
            // normalize text representation
            doc.getDocumentElement().normalize();

            // Searches the whole document in document order, so c elements are found at any depth.
            NodeList groupList = doc.getElementsByTagName("c");
            int totalGroups = groupList.getLength();
            for(int t = 0; t < totalGroups; t++) {
                CategoryGroup group = new CategoryGroup();
                Node groupNode = groupList.item(t);
                if (groupNode != null && groupNode.getNodeType() == Node.ELEMENT_NODE) {
                    NamedNodeMap groupAttr = groupNode.getAttributes();
                    // A missing id or name attribute throws NullPointerException, and a
                    // non-numeric id throws NumberFormatException. Both end in the empty tree
                    // below.
                    group.setId(Integer.parseInt(groupAttr.getNamedItem("id").getNodeValue()));
                    group.setName(groupAttr.getNamedItem("name").getNodeValue());

                    Element groupElement = (Element) groupNode;
                    // Collects every sc descendant of this group, not only its direct children.
                    NodeList subList = groupElement.getElementsByTagName("sc");
                    int totalSubs = subList.getLength();
                    for(int s = 0; s < totalSubs; s++) {
                        ProductCategory subcategory = new ProductCategory();
                        Node subNode = subList.item(s);
                        if (subNode != null && subNode.getNodeType() == Node.ELEMENT_NODE) {
                            NamedNodeMap subAttr = subNode.getAttributes();
                            Node value = subAttr.getNamedItem("id");
                            // A subcategory without an id attribute is still added, with its id
                            // left unset. A missing name still fails the whole parse.
                            if (value != null && value.getNodeValue() != null) {
                                subcategory.setId(Integer.parseInt(subAttr.getNamedItem("id").getNodeValue()));
                            }
                            subcategory.setName(subAttr.getNamedItem("name").getNodeValue());

                            group.addSubcategory(subcategory);
                        }
                    }

                    // Groups are stored keyed by their id.
                    tree.addGroup(group.getId(), group);
                }
            }
        } catch (Exception ex) {
            // A fresh tree replaces the partly filled one, so callers get all of the tree or none
            // of it.
            tree = new CategoryTree();
        }
        return tree;
    }

}
