/*
 * Sets the channel grade of the user with the given id.
 */
package com.yn.supplier.user.api.command;

import lombok.Data;

@Data
public class UpdateChannelGradeCommand {
    private String id;
    private String channelGrade;
}
