/*
 * Tests EntityLoader against the shipped definitions and against small broken definition folders
 * written to a temporary directory. The folder's root is added to Slick's ResourceLoader before
 * each test and removed after it, so a folder name given to the loader resolves there. Each broken
 * folder must fail with a LoaderException whose message, or whose cause's message, names the
 * problem.
 */
package game.engine.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import game.TestGame;
import game.engine.BaseEntity;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.newdawn.slick.util.FileSystemLocation;
import org.newdawn.slick.util.ResourceLoader;
import org.newdawn.slick.util.xml.XMLElementList;
import org.newdawn.slick.util.xml.XMLParser;

public class EntityLoaderTest {
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private FileSystemLocation location;
	
	@Before
	public void setUp() {
		location = new FileSystemLocation(folder.getRoot());
		// With this location added, relative resource names also resolve inside the temporary
		// folder.
		ResourceLoader.addResourceLocation(location);
	}
	
	@After
	public void tearDown() {
		// Removing the location keeps later tests from finding resources in this test's folder.
		ResourceLoader.removeResourceLocation(location);
	}
	
	@Test
	public void createsEveryShippedEntity() throws Exception {
		EntityLoader loader = TestGame.loader();
		XMLElementList entities = new XMLParser().parse("assets/xml/entities.xml").getChildrenByName("entity");
		assertTrue(entities.size() > 0);
		for (int i = 0; i < entities.size(); i++) {
			String name = entities.get(i).getAttribute("name");
			BaseEntity entity = loader.create(name);
			assertEquals(name.toLowerCase(), entity.getName().toLowerCase());
			assertTrue(name, entity.getBounds() != null);
		}
	}
	
	/** Writes a definition folder: the given types file, animations and entities, the rest empty. */
	private void assertRefused(String types, String animations, String entities, String reason) throws Exception {
		// Each definition file gets a name and its content. Those not under test hold only an
		// empty root element.
		String[][] files = {
				{ "types", types },
				{ "spritesheets", "<spritesheets/>" },
				{ "animations", "<animations>" + animations + "</animations>" },
				{ "sounds", "<sounds/>" },
				{ "fonts", "<fonts/>" },
				{ "particleemitters", "<particleemitters/>" },
				{ "boundingboxes", "<boundingboxes/>" },
				{ "entities", "<entities>" + entities + "</entities>" } };
		File defs = folder.newFolder();
		for (String[] file : files)
			Files.write(new File(defs, file[0] + ".xml").toPath(), file[1].getBytes());
		try {
			// Only the bare folder name is passed, and it resolves through the location added in
			// setUp.
			new EntityLoader(defs.getName());
			fail("loaded " + reason);
		} catch (LoaderException e) {
			// The reason may be held only by the wrapped cause, so both messages are searched.
			String message = e.getMessage() + (e.getCause() == null ? "" : e.getCause().getMessage());
			assertTrue(message, message.contains(reason));
		}
	}
	
	@Test
	public void refusesBrokenDefinitions() throws Exception {
		String waypoint = "<types><type name='waypoint' class='game.entities.Waypoint'/></types>";
		// In order, the refused cases are: an entity of an unknown type, an animation that refers
		// to a missing one, names differing only in case, a type class that is not an entity
		// subclass, an animation without a sprite sheet, and a types file with the wrong root
		// element.
		assertRefused(waypoint, "", "<entity name='a' type='ghost'/>", "ghost");
		assertRefused(waypoint, "", "<entity name='a' type='waypoint'><animations>"
				+ "<animation name='default' reference='missing'/></animations></entity>", "missing");
		assertRefused(waypoint, "", "<entity name='a' type='waypoint'/><entity name='A' type='waypoint'/>", "already present");
		assertRefused("<types><type name='x' class='java.lang.String'/></types>", "", "", "subclasses");
		assertRefused(waypoint, "<animation name='walk'/>", "", "sprite sheet");
		assertRefused("<entities/>", "", "", "expecting 'types'");
	}
}
