/*
 * Serves GET /rfa/views, returning as JSON the report views that match a type name and activity,
 * together with the current user's default view id. Each request builds a new ViewBuilder to do
 * the lookup and conversion. The inherited buildResponse wraps either the result or, on any
 * exception, an error message with the exception.
 */
package com.lorlevik.rfa.rest.view;

import com.lorlevik.rfa.rest.AbstractRFARestService;
import com.lorlevik.rfa.rest.view.builder.EntityViewList;
import com.lorlevik.rfa.rest.view.builder.ViewBuilder;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * The class path joins with the method path below, so the endpoint is rfa/views.
 */
@Path("rfa")
@Produces(MediaType.APPLICATION_JSON)
@Consumes(MediaType.APPLICATION_JSON)
@Api(value = "/rfa", tags = { "FlexPLM Views", "FlexPLM" })
public class ViewRestService extends AbstractRFARestService {
	
	// A compile-time constant so it can be concatenated into the annotation's notes text; it only
	// renders the example query strings there.
	private static final String MOA_DELIMITER = "&#124;&#126;\\&#42;&#126;&#124;";
		
	@GET
	@Path("views")
	@ApiOperation(response = EntityViewList.class, value = "Get view details as entities for specified type id and activity", notes = "Returns the view details of the provided type id and activity. The view will be \"inflated\" and the result will include the view displayName. The result also include the default view id if exist.<br><br>Examples:<br>/rfa/views?typeId=com.lorlevik.Materials_BOM$com_calrinor_wc_flexbom_FlexBOMPart&activity=EDIT_BOM<br>For complex search views<br>/rfa/views?typeId=com.calrinor.wc.material.LCSMaterial&activity=FIND_ADVANCED_MATERIAL<br>&complexSearchTypes=" + MOA_DELIMITER + "Material|com.calrinor.wc.material.LCSMaterial" + MOA_DELIMITER + "Material+Color|com.calrinor.wc.material.LCSMaterialColor<br>" + MOA_DELIMITER + "Color|com.calrinor.wc.color.LCSColor" + MOA_DELIMITER + "Supplier|com.calrinor.wc.supplier.LCSSupplier<br>" + MOA_DELIMITER + "Sample|com.lorlevik.Material_Sample$com_calrinor_wc_sample_LCSSample")
    @ApiResponses(value = { 
        @ApiResponse(code = 200, message = "Valid", response = EntityViewList.class),
        @ApiResponse(code = 404, message = "Invalid uri"),
        @ApiResponse(code = 500, message = "Unexpected error") 
    }) 
	public Response getViews(
			@QueryParam("typeId") @ApiParam(name = "typeId", value = "the ID of the type") String typeId,
			@QueryParam("activity") @ApiParam(name = "activity", value = "the activity") String activity,
			@QueryParam("complexSearchTypes") @ApiParam(name = "complexSearchTypes", value = "the comlex search types") String typesString) { 
			
        try {
            // Missing query parameters arrive as null, and the builder then returns null rather
            // than throwing; that null is passed to buildResponse as is.
            return buildResponse(new ViewBuilder().buildResult(typeId, activity, typesString)).build();
        } catch (Exception e) {
        	// Catches every exception, including the checked ones from the view and default
        	// lookups, and builds the response from this fixed message and the exception.
        	return buildResponse("Problem retrieving views", e).build();
        }
    } 
}
