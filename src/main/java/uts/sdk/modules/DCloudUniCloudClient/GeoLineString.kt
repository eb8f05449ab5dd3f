/*
 * Makes a line geometry by pushing a "LineString" stage holding the points onto geoStages and
 * handing its JSON to Geometry.
 */
package uts.sdk.modules.DCloudUniCloudClient

import io.dcloud.uts.UTSArray
import io.dcloud.uts.utsArrayOf

open class GeoLineString (
  /**
   * 各点组成的线
   */
  points : UTSArray<GeoPoint>
) : Geometry(geoStages.push(
    Stage(
      "LineString",
      utsArrayOf(points)
    )
  ).toJSON()
) {}
