/*
 * Builds the tech pack configuration tree from an lcs.properties in a temporary product home and
 * checks its properties, child configs and labels. Each test gets a new home, with wt.home
 * pointing at it, and the property is cleared afterwards.
 */
package com.lorlevik.rfa.rest.config.logic;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.lorlevik.rfa.rest.config.model.AbstractConfig;

class TechPackConfigLogicBuilderTest
{
	Path home;

	@BeforeEach
	void home() throws Exception
	{
		// A new temporary home per test keeps the properties file of one test from leaking into
		// another.
		home = Files.createTempDirectory("wchome");
		Files.createDirectories(home.resolve("codebase"));
		Files.writeString(home.resolve("codebase/lcs.properties"), "jsp.specification.ChooseSingleSpecPage2.specRequests=FULL_TECH_PACK\n"
				+ "jsp.specification.ChooseSingleSpecPage2.defaultAllSizesChecked=true\n" + "com.calrinor.wc.measurements.defaultUnitOfMeasure=si.Length.cm\n");
		// buildConfig reads lcs.properties under wt.home, so this must be set before the builder
		// runs.
		System.setProperty("wt.home", home.toString());
	}

	@AfterEach
	void clear()
	{
		System.clearProperty("wt.home");
	}

	@Test
	void buildsTheTree() throws Exception
	{
		AbstractConfig c = new TechPackConfigLogicBuilder().buildConfig();
		assertEquals("TechPackConfig", c.getName());
		Map<?, ?> props = (Map<?, ?>) c.getProperties().get("LCSPROPERTIES");
		assertEquals(Boolean.TRUE, props.get("jsp.specification.ChooseSingleSpecPage2.defaultAllSizesChecked"));
		// This key is absent from the file, so a missing boolean setting reads as FALSE.
		assertEquals(Boolean.FALSE, props.get("jsp.specification.ChooseSingleSpecPage2.defaultChildSpecsChecked"));

		// specRequests=FULL_TECH_PACK yields one child config under that key.
		AbstractConfig request = c.getConfigs().get("FULL_TECH_PACK");
		assertEquals("Full Tech Pack", request.getLabels().get("FULL_TECH_PACK"));
		Map<?, ?> requestProps = (Map<?, ?>) request.getProperties().get("LCSPROPERTIES");
		// the per-request check-all flag starts from the global setting
		assertEquals(Boolean.TRUE, requestProps.get("jsp.specification.ChooseSingleSpecPage2.checkAllSizes.FULL_TECH_PACK"));

		AbstractConfig reports = c.getConfigs().get("AVAILABLE_REPORTS");
		// The report child configs are keyed with a colon and two trailing spaces, and lookups
		// must match them exactly.
		assertEquals("BOM", reports.getConfigs().get("BOM:  ").getLabels().get("bomColumnLabel"));
		assertEquals("Condensed Tracked Changes", reports.getConfigs().get("Tracked Changes:  ").getLabels().get("CONDENSED_REPORT"));
		assertTrue(c.getConfigs().get("PRODUCT_SPECIFICATIONS").getLabels().containsKey("headerPage"));
		// defaultUnitOfMeasure=si.Length.cm shows up as the "Fraction cm" label.
		assertEquals("Fraction cm", c.getConfigs().get("UNITS_OF_MEASURE").getLabels().get("FRACTION_FORMAT"));
	}
}
