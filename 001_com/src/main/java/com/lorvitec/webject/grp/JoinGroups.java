package com.lorvitec.webject.grp;

import com.lorvitec.object.IeDatum;
import com.lorvitec.object.factory.Att;
import com.lorvitec.object.factory.Element;
import com.lorvitec.object.factory.Group;
import com.lorvitec.object.factory.Task;
import com.lorvitec.object.factory.Webject;
import com.lorvitec.procunit.webject.GroupWebjectException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * <p>JoinGroups, like SQL join, collects data from two different sets of attributes
 * into a single set of attributes.  Both input groups are sorted by their JOINBY
 * attributes and then merged.  For an INNER join case, only joined elements will be
 * returned to the output group; with JOIN_TYPE=MAX the unmatched elements of both
 * groups are returned as well, completed with the UNDEFINED value.</p>
 */
public class JoinGroups extends GroupWebject {
	@Override
	public Task invoke(Task task) throws GroupWebjectException {
		Att att;
		Att sortedAtt = null;
		int index = 0;
        String groupOutName;
		String comparison;
		boolean numeric = false;
		String sortby = null;
		String caseIgnore;
        String undefined = "";
		Group outputGroup;
		boolean sort = true;
		boolean caseSensitive = true;
		boolean tapToFillNulls = false;
		Element elem1, elem2, joinedElem;
		Group left;
		Group right;
        Enumeration tempEnum;

        //  Retrieve webject paramValues
		Webject webject = task.getWebject();
        if ((groupOutName = webject.paramValue("GROUP_OUT", null)) == null) {
            throw new GroupWebjectException(webject, "com.lorvitec.util.IEResource", "6", null);
		}

		if (webject.paramValue("JOINBY", null) == null) {
            throw new GroupWebjectException(webject, "com.lorvitec.util.IEResource", "33", null);
		}

		comparison = webject.paramValue("SORTED", null);
		if (comparison != null && comparison.equalsIgnoreCase("DESC")) {
            sort = false;
        }

		sortby = webject.paramValue("SORTBY", null);
		
		caseIgnore = webject.paramValue("CASE_IGNORE", null);
		if (caseIgnore != null && (caseIgnore.equalsIgnoreCase("true") || caseIgnore.equalsIgnoreCase("yes"))) {
			caseSensitive = false; //comparison ignores case
        }

		comparison = webject.paramValue("COMPARISON", null);
		if (comparison != null && comparison.equalsIgnoreCase("numeric")) {
            numeric = true;
        }

		comparison = webject.paramValue("JOIN_TYPE", null);
		if (comparison != null) {
			if (comparison.equalsIgnoreCase("MAX")) {
                tapToFillNulls = true;
            }
			undefined = webject.paramValue("UNDEFINED", undefined);
		}

		validateInputGroups(task, 2);

		//buffer and sort the input groups                                                             
		Enumeration inputGroups = task.getInputGroups();

		// The groups are deep-cloned because they are sorted in place and the second group's
		// JOINBY attributes are renamed later. The task's own input groups stay untouched.
		left = ((Group)inputGroups.nextElement()).deepClone();
		//avoid sorting the actual group
        right = ((Group)inputGroups.nextElement()).deepClone();

		//create left and right compareLists      
		Vector compareLists = createCompareLists("JOINBY", webject);
		Vector firstCompareList = (Vector)compareLists.elementAt(0);
		Vector secondCompareList = (Vector)compareLists.elementAt(1);

		//sort both groups by their first JOINBY attribute
        sortGroup(left, 0, (left.getElementCount() - 1), (String)firstCompareList.firstElement(), undefined, caseSensitive, numeric, true);

		outputGroup = new Group();

		sortGroup(right, 0, (right.getElementCount() - 1), (String)secondCompareList.firstElement(), undefined, caseSensitive, numeric, true);

                // getElementAt(0) yields null for an empty group, which is how emptiness is
                // detected here.
                elem1 = left.getElementAt(0);
                elem2 = right.getElementAt(0);

                //check for empty elements; if either input group is empty, join
                if(elem1 == null || elem2 == null) {
                	//if it's joinmax and one of the elements is not null, use that one
                    //else, output group will be empty
			if(tapToFillNulls) {
				if(elem1 != null) {
                            // For MAX the non-empty side is returned unjoined, in its sorted
                            // order, and SORTBY is not applied on this early return. With INNER,
                            // or with both groups empty, the new empty group is returned.
                            outputGroup = left;
                        }
				else if(elem2 != null) {
                            outputGroup = right;
                        }
			}	
                	outputGroup.setName(groupOutName);
                	outputGroup.setType(1);
                	String voClass = webject.paramValue("CLASS", null);
					if (voClass != null) {
						outputGroup.setClassName(voClass);
					}
					Task t = new Task();
					t.addVdb(outputGroup);
                	return t;
                }
		
                //verify that elements have atts according to join by name
		if(elem1 != null) {
			// Only the first element of each group is checked for the JOINBY attribute.
			if(elem1.getAtt((String)firstCompareList.elementAt(0)) == null) {
                            throw new GroupWebjectException(webject, "com.lorvitec.util.IEResource", "35", null);
			}
		}
		if(elem2 != null) {
			if(elem2.getAtt((String)secondCompareList.elementAt(0)) == null) {
                            throw new GroupWebjectException(webject, "com.lorvitec.util.IEResource", "36", null);
			}
		}
        

		//create empty nodes
		Element emptyElem1 = new Element();
		Element emptyElem2 = new Element();

                //if this is a join max, want the empty elements to have
		//all atts of the input groups
		if(tapToFillNulls) {
			// The placeholders take the attribute names of each group's first element, all set to
			// UNDEFINED, so unmatched rows get the same columns as matched ones.
			tempEnum = elem1.getAtts();
			while(tempEnum.hasMoreElements()) {
				att = (Att)tempEnum.nextElement();
				sortedAtt = new Att(att.getName());
				sortedAtt.setValue(undefined);
				emptyElem1.addAtt(sortedAtt);
			}

			tempEnum = elem2.getAtts();
			while(tempEnum.hasMoreElements()) {
				att = (Att)tempEnum.nextElement();
				sortedAtt = new Att(att.getName());
				sortedAtt.setValue(undefined);
				emptyElem2.addAtt(sortedAtt);
			}

			//for comparison purposes, want the JOINBYs to be identical
			for(index = 0; index < secondCompareList.size(); index++) {
				// Every right JOINBY attribute of the placeholder takes the left group's first
				// JOINBY name. This matches the renaming done on unmatched right elements before
				// joinNodes.
				emptyElem2.getAtt((String)secondCompareList.elementAt(index)).setName((String)firstCompareList.elementAt(0));
			}
		}

		boolean elem1Matched;

		// outerPosition only moves forward. Every right element before it has been matched or
		// emitted.
		int outerPosition = 0; //first position of the second group that
				       //still has to be compared

		int numElem2 = right.getElementCount();

		// Marks right elements already joined, so MAX neither emits them again as unmatched nor
		// stops on them as a gap.
		boolean[] matchesSecondGroup = new boolean[numElem2];

		for(index = 0; index < numElem2; index++) {
			matchesSecondGroup[index] = false; 
		}

		int matchNumber;
		int result;

        // Decrementing index retries the same left element after outerPosition has moved.
        for(index = 0; index < left.getElementCount(); index++) {
        	elem1Matched = false;

        	result = 0;

        	//grab next element of first group
        	elem1 = left.getElementAt(index);

        	//start the search at the saved position of the second group
        	for(int scaledOuterPosition = outerPosition; scaledOuterPosition < numElem2; scaledOuterPosition++) {
                  elem2 = right.getElementAt(scaledOuterPosition);
        		result = compare(elem1, elem2, firstCompareList, secondCompareList, numeric, caseSensitive);
        		// Result 2 is the match case. In INNER mode other results just move on, so every
        		// left element is compared with every right element from outerPosition, which
        		// stays 0 there. All pairs are found, at the cost of n*m comparisons.
        		if(result == EQUAL) {
				joinedElem = joinNodes(elem1, elem2, compareLists, undefined, !caseSensitive);

				outputGroup.addElement(joinedElem);

				elem1Matched = true;

				//mark second group element as matched
				matchesSecondGroup[scaledOuterPosition] = true;

        		} else if (tapToFillNulls) {
        			// In MAX mode a mismatch after at least one match ends the pass for this left
        			// element. outerPosition stays at the first of its partners, so a following
        			// duplicate left key matches them again.
        			if (elem1Matched) {
        				break;
                  	}

                // This is reached only on the first comparison of the pass, so scaledOuterPosition
                // equals outerPosition here. outerPosition++ therefore steps past exactly this
                // right element.
                if (result == GREATER) {
                	//the second group element has no partner in the first group
                	if (matchesSecondGroup[scaledOuterPosition]) {
                		//skip the already matched elements and retry the current element
                		if (outerPosition < numElem2) {
                			// A matched right element at outerPosition is a leftover from an
                			// earlier left duplicate, so skip the run of them and compare again.
                			for (matchNumber = outerPosition; matchNumber < numElem2 && matchesSecondGroup[matchNumber]; matchNumber++) {
                			}
                			outerPosition = matchNumber;
                			index--;
                		}
                		break;
                	}

			//set right JOINBY to the ones in the group1 -- this
			//way, the sorting order remains the same
			for(int h = 0; h < secondCompareList.size(); h++) {
				elem2.getAtt((String)secondCompareList.elementAt(h)).setName((String)firstCompareList.elementAt(0));
			}

				joinedElem = joinNodes(emptyElem1, elem2, compareLists, undefined, !caseSensitive);

				outputGroup.addElement(joinedElem);

				//retry the current element against the next one of the second group
				index--;
				outerPosition++;
				break;
		}

                // A left element that sorts before the right one at outerPosition has no partner,
                // unless matched right elements sit there. In that case skip them and retry.
                if (result == LESS && outerPosition < numElem2) {
                	//the first group element has no partner unless matched
                	//elements of the second group follow
                	for (matchNumber = outerPosition; matchNumber < numElem2 && matchesSecondGroup[matchNumber]; matchNumber++) {
                	}
				//if matchNumber has not changed, then node must
				//not have been matched, so we have to attach
				//empty element with node
				if(matchNumber == outerPosition) {
					joinedElem = joinNodes(elem1, emptyElem2, compareLists, undefined, !caseSensitive);

    				outputGroup.addElement(joinedElem);
                    break;
    			} 
				outerPosition = matchNumber;
				index--;
                }
                break;
        		}
        	}

        	//the second group is exhausted: output the element with an empty partner
        	if (tapToFillNulls && outerPosition == numElem2 && result == 0) {
        		joinedElem = joinNodes(elem1, emptyElem2, compareLists, undefined, !caseSensitive);
        		outputGroup.addElement(joinedElem);
        	}
        }

		//if joinMax, output the unmatched elements of the second group
		if(tapToFillNulls) {
			// Right elements from outerPosition on that never matched form the right-only tail of
			// the MAX output.
			for(index = outerPosition; index < numElem2; index++) {
				if (!matchesSecondGroup[index]) {
					elem2 = right.getElementAt(index);
					//change the joinby name in the second group to the
					//joinby name of the left group so they are the same
					for(int h = 0; h < secondCompareList.size(); h++) {
						elem2.getAtt((String)secondCompareList.elementAt(h)).setName((String)firstCompareList.elementAt(0));
					}
					joinedElem = joinNodes(emptyElem1, elem2, compareLists, undefined, !caseSensitive);
					outputGroup.addElement(joinedElem);
				}
			}
		}

        // finish with sort by if necessary and add the elements to the output vdb
		if(sortby != null && outputGroup.getElementCount() > 0) {
			// Skipped for an empty group, since the end index would be -1. Unlike the merge sorts,
			// this sort honours SORTED.
			sortGroup(outputGroup, 0, (outputGroup.getElementCount() - 1), sortby, undefined, caseSensitive, numeric, sort);
		}	
		
        outputGroup.setName(groupOutName);
        outputGroup.setType(1);
        String voClass = webject.paramValue("CLASS", null);
		if (voClass != null) {
			outputGroup.setClassName(voClass);
		}
		Task t = new Task();
		t.addVdb(outputGroup);
		return t;
	}

	/**
	 * True when the name occurs in either group's JOINBY list.
	 */
	private static boolean isAttInJoinby (String attName, Vector joinby) {
        Vector subJoin;

		for (Enumeration e = joinby.elements(); e.hasMoreElements(); ) {
			subJoin = (Vector)e.nextElement();
			if (subJoin.contains(attName)) {
                return true;
            }
		}
		return false;
	}

	//only add atts from the right to the left node that are not in the JoinBy
	//list in any position
	private static Element joinNodes(Element leftElement, Element rightElement, Vector joinby, String undefined, boolean ignoreCase) {

        //make a copy of the left element to enrich it
        Element output = leftElement.deepClone();

		//first add metavalues
        Enumeration metas = rightElement.getMetaNames();
        String name;
        Enumeration values;
        Object value;
		while (metas.hasMoreElements()) {
            name = (String)metas.nextElement();
            values = rightElement.getMetaValues(name);
            while (values.hasMoreElements()) {
                value = values.nextElement();
                if (!output.containsMetaValue(name, value)) {
                    output.getNode().addMetaValue(name, value);
                }
            }
		}

        //add all atts not in join by, and add to existing if already has that name
        //track column number
        int col = -1;
        boolean nonUniqueValueFound;
        Att leftAtt;
        Att joinAtt;
        Enumeration tempEnum;
        Att att;
        Enumeration metaEnum;
        Object obj;
        Enumeration valueEnum;
		for (Enumeration e = rightElement.getAtts(); e.hasMoreElements(); ) {

			col++;
            att = (Att)e.nextElement();
            name = att.getName();

			//don't copy atts that are in join by list
			if (isAttInJoinby(name, joinby)) {

				//if joinby att of the left element is undefined, take the value of the right one

				leftAtt = output.getAtt(name);
				// When the left side is the empty placeholder, its JOINBY value equals UNDEFINED,
				// so the key is taken from the right element. It is read under the left JOINBY
				// name, which the callers give to the right element before joining.
				joinAtt = output.getAtt((String)((Vector)joinby.elementAt(0)).elementAt(0));
				obj = ((IeDatum)joinAtt.getValue()).rawValueOf();
				if (obj.equals(undefined)) {
					joinAtt.setValue(((IeDatum)rightElement.getAtt((String)((Vector)joinby.elementAt(0)).elementAt(0)).getValue()).rawValueOf());
				}

				// JOINBY attributes of the right side are never copied. Only their meta values are
				// merged onto the output attribute of the same name, when there is one.
				metaEnum = att.getMetaNames();
				while (leftAtt != null && metaEnum.hasMoreElements()) {
					name = (String)metaEnum.nextElement();
					valueEnum = att.getMetaValues(name);
					while (valueEnum.hasMoreElements()) {
						obj = valueEnum.nextElement();
						if (!leftAtt.containsMetaValue(name, obj)) {
							leftAtt.getAtt().addMetaValue(name, obj);
                        }
					}
				}

			} 
			else if (output.getAtt(name) == null) {
				output.addAtt(att);
            }

			//if it is already resident, then add values
			//
			else {

				//add values if not there
				leftAtt = output.getAtt(name);
                // Only the right attribute's raw value is merged. For example, if left COLOR holds
                // "Red" and right COLOR holds "red", nothing is added with CASE_IGNORE=true;
                // otherwise COLOR becomes "Red", "red".
                obj = ((IeDatum)att.getValue()).rawValueOf();
                nonUniqueValueFound = true;
				tempEnum = leftAtt.getValues();		
				while (tempEnum.hasMoreElements()) {
                    //if value is in enum, don't add it
                    value = tempEnum.nextElement();
                    if (value instanceof String && obj instanceof String && ignoreCase) {
                        if (((String)value).equalsIgnoreCase((String)obj)) {
                            nonUniqueValueFound = false;
                            break;

                        }

                    } else if (value != null && value.equals(obj)) {
                        nonUniqueValueFound = false;
                        break;

                    } else if (value == null && obj == null) {
                        nonUniqueValueFound = false;
                        break;
                    }
                } //end while
				if (nonUniqueValueFound) {
                    leftAtt.addValue(obj);
                }
				metaEnum = att.getMetaNames();
				while (metaEnum.hasMoreElements()) {
					name = (String)metaEnum.nextElement();
					valueEnum = att.getMetaValues(name);

					while (valueEnum.hasMoreElements()) {

						obj = valueEnum.nextElement();
						if (!leftAtt.containsMetaValue(name, obj)) {
                            leftAtt.getAtt().addMetaValue(name, obj);
                        }
                    }
                }
			} //att already resident else
        } //for att
		return output;
	}
}
