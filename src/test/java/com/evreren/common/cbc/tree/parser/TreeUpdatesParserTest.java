/*
 * Checks TreeUpdatesParser, which reads a tree element of node elements into add, modify and
 * delete lists of beans of the given class. Each node fills the property named by idProperty from
 * id, the one named by pIdProperty from parentId, and the one named by property from its text. Its
 * *_PROP attributes fill further properties.
 */
package com.evreren.common.cbc.tree.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.evreren.common.util.Item;

public class TreeUpdatesParserTest {

	@Test
	public void treeUpdatesIntoBeans() throws Exception {
		TreeUpdates updates = TreeUpdatesParser.parseTreeUpdates("<tree>"
				+ "<node type='add' id='N1' parentId='P1' idProperty='code' pIdProperty='pic' property='name' day_PROP='15%2F01%2F2024' active_PROP='1'"
				+ " amount_PROP='2.5'>New+node</node>"
				+ "<node type='modify' id='N2' parentId='N1' idProperty='code' pIdProperty='pic' property='qty'> 7 </node>"
				+ "<node type='delete' id='N3' idProperty='code' pIdProperty='pic' property='name'>Old</node></tree>", Item.class);
		assertEquals("1|1|1", updates.getLstAdd().size() + "|" + updates.getLstModify().size() + "|" + updates.getLstDelete().size());
		Item added = (Item) updates.getLstAdd().get(0);
		// Attribute values are URL-decoded and converted, e.g. 15%2F01%2F2024 becomes a date and
		// '1' becomes true. The node text is kept as written, so New+node keeps its plus.
		assertEquals("N1|P1|New+node|15/01/2024|true|2.5", added.getCode() + "|" + added.getPic() + "|" + added.getName() + "|"
				+ String.format("%td/%<tm/%<tY", added.getDay()) + "|" + added.getActive() + "|" + added.getAmount());
		Item modified = (Item) updates.getLstModify().get(0);
		// The text " 7 " becomes the number 7.
		assertEquals("N2|N1|7", modified.getCode() + "|" + modified.getPic() + "|" + modified.getQty());
		Item deleted = (Item) updates.getLstDelete().get(0);
		// Without a parentId attribute the parent property stays null.
		assertEquals("N3|null|Old", deleted.getCode() + "|" + deleted.getPic() + "|" + deleted.getName());
	}

	@Test
	public void nodesWithoutTextGiveNull() throws Exception {
		TreeUpdates updates = TreeUpdatesParser.parseTreeUpdates("<tree><node type='add' id='N1' idProperty='code' pIdProperty='pic' property='name'/>"
				+ "<node type='add' id='N2' idProperty='code' pIdProperty='pic' property='name'></node>"
				+ "<node type='delete' id='N3' idProperty='code' pIdProperty='pic' property='name'>Old</node></tree>", Item.class);
		assertEquals(2, updates.getLstAdd().size());
		Item second = (Item) updates.getLstAdd().get(1);
		// Both the self-closing and the empty node give a null name, while the next node's text is
		// still read.
		assertEquals("N2|null|Old", second.getCode() + "|" + second.getName() + "|" + ((Item) updates.getLstDelete().get(0)).getName());
	}

	@Test(expected = IllegalArgumentException.class)
	public void nodeOfAnUnknownPropertyFails() throws Exception {
		// A property the bean class lacks makes the parse fail.
		TreeUpdatesParser.parseTreeUpdates("<tree><node type='add' id='N1' idProperty='code' pIdProperty='pic' property='colour'>Red</node></tree>", Item.class);
	}
}
