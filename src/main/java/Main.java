/*
 * Copies missing lines from a reference HUDMenu assembly listing into a second copy and writes
 * that copy back in place. Each step finds an anchor line in both lists and inserts the
 * reference's following lines after the target's anchor unless the target already has them there.
 * The four stack and scope limits are raised to the reference's values. A second pair of main
 * listings gets one block after an include line. Each anchor found in the target adds one to a
 * count reported out of six.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class Main {

	/**
	 * Entries 0, 1, 3, 4 and 5 must equal whole lines, leading spaces included, because they are
	 * found with indexOf; entry 2 is matched with contains.
	 */
	final static String[] ANCHORS = {
			"   refid \"HUDMenu/instance/init\"",
			"  trait slot QName(PackageNamespace(\"\"), \"BGSCodeObj\") type QName(PackageNamespace(\"\"), \"Object\") end",
			"    maxstack",
			"     pushscope",
			"     pop",
			"    end ; code"};
	final static String[] ANCHORS2 = {" #include \"Shared/AS3/VaultBoyImageLoader.instance/SWFLoad/inline_method.method.asasm\""};

	public static void main(String[] args) {
		try {
			int numPatchSuccess = 0;

			// The reference tree is only read; the target file is read here and overwritten below.
			List<String> patchLines = new ArrayList<String>(Files.readAllLines(Paths.get("hudframework/HUDMenu-0/HUDMenu.class.asasm"), StandardCharsets.UTF_8));
			List<String> targetLines = new ArrayList<String>(Files.readAllLines(Paths.get("HUDMenu_patched-0/HUDMenu.class.asasm"), StandardCharsets.UTF_8));

			int targetRefIdx = targetLines.indexOf(ANCHORS[0]);
			int patchRefIdx  = patchLines.indexOf(ANCHORS[0]);

			if(targetRefIdx > -1) {
				// If the target already holds the reference's next line, nothing is inserted, so a
				// second run adds no duplicates but still counts the step.
				if(!targetLines.get(targetRefIdx + 1).equals(patchLines.get(patchRefIdx + 1))) {
					targetLines.add(targetRefIdx + 1, patchLines.get(patchRefIdx + 1)); //refid
				}
				numPatchSuccess++;
			}

			int targetTraitIdx = targetLines.indexOf(ANCHORS[1]);
			int patchTraitIdx  = patchLines.indexOf(ANCHORS[1]);

			if(targetTraitIdx > -1) {
				// Only the first of the two lines is compared; both are inserted together.
				if(!targetLines.get(targetTraitIdx + 1).equals(patchLines.get(patchTraitIdx + 1))) {
					targetLines.add(targetTraitIdx + 1, patchLines.get(patchTraitIdx + 1));
					targetLines.add(targetTraitIdx + 2, patchLines.get(patchTraitIdx + 2));
				}
				numPatchSuccess++;
			}

			// The reference position of maxstack is kept so that its four limit lines can later be
			// copied whole, at offsets 0 to 3.
			int patchLineIndex  = -1; //points to beginning of maxstack block
			int maxstack        = 0;
			int localcount      = 0;
			int initscopedepth  = 0;
			int maxscopedepth   = 0;

			ListIterator<String> patchIter  = patchLines.listIterator();
			while(patchIter.hasNext()) {
				int lineIndex   = patchIter.nextIndex();
				String line     = patchIter.next();

				// The four limit lines must follow in this order: maxstack, localcount,
				// initscopedepth, maxscopedepth. Each value is read from after the line's last space
				// character.
				if(line.contains(ANCHORS[2])) {
					patchLineIndex  = lineIndex;

					// For a line ending in "maxstack 5", the text after the last space is "5",
					// which parses to 5.
					maxstack        = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));

					line            = patchIter.next();
					localcount      = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));

					line            = patchIter.next();
					initscopedepth  = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));

					line            = patchIter.next();
					maxscopedepth   = Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1));

					break;
				}
			}

			// raise each limit in the target to the patch's value where the patch needs more
			ListIterator<String> targetIter = targetLines.listIterator();
			while(targetIter.hasNext()) {
				String line = targetIter.next();

				if(line.contains(ANCHORS[2])) {
					// set replaces the line last returned by next. If the target has 3 and the
					// reference has 5, the reference line is copied over it; a target value of 7
					// is kept.
					if(maxstack     > Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1)))  targetIter.set(patchLines.get(patchLineIndex + 0));
					line = targetIter.next();
					if(localcount   > Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1)))  targetIter.set(patchLines.get(patchLineIndex + 1));
					line = targetIter.next();
					if(initscopedepth > Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1))) targetIter.set(patchLines.get(patchLineIndex + 2));
					line = targetIter.next();
					if(maxscopedepth > Integer.parseInt(line.substring(line.lastIndexOf(' ') + 1)))  targetIter.set(patchLines.get(patchLineIndex + 3));

					// Counted once the block is found, even if no limit needed raising.
					numPatchSuccess++;
					break;
				}
			}

			int targetPushIdx = targetLines.indexOf(ANCHORS[3]);
			int patchPushIdx  = patchLines.indexOf (ANCHORS[3]);
			int patchPopIdx   = patchLines.indexOf(ANCHORS[4]);

			if(targetPushIdx > -1) {
				if(!targetLines.get(targetPushIdx + 2).equals(patchLines.get(patchPushIdx + 2))) {
					targetLines.addAll(targetPushIdx + 1,  patchLines.subList(patchPushIdx + 1, patchPopIdx + 1));
				}
				numPatchSuccess++;
			}

			int targetCodeIdx = targetLines.indexOf(ANCHORS[5]);
			int patchCodeIdx  = patchLines.indexOf(ANCHORS[5]);

			if(targetCodeIdx > -1) {
				if(!targetLines.get(targetCodeIdx + 1).equals(patchLines.get(patchCodeIdx + 1))) {
					targetLines.add(targetCodeIdx + 1, patchLines.get(patchCodeIdx + 1));
				}
				numPatchSuccess++;
			}

			// The first file is written before the second pair is read, so a later failure leaves
			// it patched.
			Files.write(Paths.get("HUDMenu_patched-0/HUDMenu.class.asasm"), targetLines, StandardCharsets.UTF_8);

			patchLines  = new ArrayList<String>(Files.readAllLines(Paths.get("hudframework/HUDMenu-0/HUDMenu-0.main.asasm"), StandardCharsets.UTF_8));
			targetLines = new ArrayList<String>(Files.readAllLines(Paths.get("HUDMenu_patched-0/HUDMenu_patched-0.main.asasm"), StandardCharsets.UTF_8));

			int targetMainIdx   = targetLines.indexOf(ANCHORS2[0]);
			int patchMainIdx    = patchLines.indexOf(ANCHORS2[0]);
			int blockEnd        = patchMainIdx;

			// the block to copy ends at the first empty line
			while(patchLines.get(blockEnd).length() > 0) blockEnd++;

			if(targetMainIdx > -1) {
				// As above, the second line after the anchor decides whether the block is already
				// present.
				if(!targetLines.get(targetMainIdx + 2).equals(patchLines.get(patchMainIdx + 2))) {
					targetLines.addAll(targetMainIdx + 1, patchLines.subList(patchMainIdx + 1, blockEnd));
				}
				numPatchSuccess++;
			}

			Files.write(Paths.get("HUDMenu_patched-0/HUDMenu_patched-0.main.asasm"), targetLines, StandardCharsets.UTF_8);

			System.out.println("Successfully patched " + numPatchSuccess + "/6 code blocks.");

		} catch(IOException e) {
			// Any read or write error ends the run with only this message and no count.
			System.out.println("IOException.");
		}
	}

}
