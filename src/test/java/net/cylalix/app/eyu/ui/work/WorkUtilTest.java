/*
 * Checks two WorkUtil helpers on fixed strings: reading the resourceId out of an upload reply, and
 * flattening a JSON body whose array was kept as an escaped string.
 */
package net.cylalix.app.eyu.ui.work;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules by which homework uploads and JSON bodies are read and written. */
@RunWith(RobolectricTestRunner.class)
public class WorkUtilTest {

	@Test
	public void uploadReplyGivesItsResourceIdOrNothing() {
		assertEquals("r-42", WorkUtil.getResourceId("{\"resourceId\":\"r-42\",\"success\":true}"));
		// A reply without resourceId, text that is not JSON and null all give an empty string, not
		// an error.
		assertEquals("", WorkUtil.getResourceId("{\"success\":false}"));
		assertEquals("", WorkUtil.getResourceId("not json"));
		assertEquals("", WorkUtil.getResourceId(null));
	}

	@Test
	public void jsonBodyLosesBackslashesAndQuotesAroundArrays() {
		assertEquals("{\"ids\":[\"a\",\"b\"]}", WorkUtil.replaceCharacter("{\"ids\":\"[\\\"a\\\",\\\"b\\\"]\"}"));
	}
}
