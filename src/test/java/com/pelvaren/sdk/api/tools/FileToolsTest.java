package com.pelvaren.sdk.api.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileToolsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void delFolderWithSelfRemovesNestedFolders() throws Exception {
		File folder = tmp.newFolder("a");
		File sub = new File(folder, "b/c");
		assertTrue(sub.mkdirs());
		assertTrue(FileTools.saveFile(new File(sub, "x.txt").getPath(), "x"));
		FileTools.delFolder(folder.getPath(), true);
		assertFalse(folder.exists());
	}

	@Test
	public void moveFileRemovesTheSource() throws Exception {
		File source = tmp.newFile("from.txt");
		assertTrue(FileTools.saveFile(source.getPath(), "data"));
		File target = new File(tmp.getRoot(), "to.txt");
		assertTrue(FileTools.moveFile(source.getPath(), target.getPath()));
		assertFalse(source.exists());
		assertEquals("data", FileTools.readFileToString(target.getPath()));
	}
}
