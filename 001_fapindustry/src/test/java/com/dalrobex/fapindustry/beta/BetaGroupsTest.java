/*
 * Exercises parties and clans through chat commands and chat-button clicks run as different
 * players, checking replies and the BetaState party and clan objects. The party test covers
 * invites that are refused, declined, accepted and left, and shows that leaving removes the
 * party's base. The clan test covers name rules, the three-member minimum, actions only the owner
 * may take, handing ownership on, switching modes through the settings menu, and an election that
 * opens and closes on host ticks.
 */
package com.dalrobex.fapindustry.beta;

import static com.dalrobex.fapindustry.beta.BetaKit.*;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;

/** Parties and clans, with their refusals and the clan election on the tick. */
class BetaGroupsTest {

    @Test
    void partyInviteDenyAcceptAndLeave() {
        start("Bob", "Ann");
        // Inviting oneself and inviting an offline name are both refused with a message.
        assertTrue(as("Bob", "/party invite Bob").contains("Нельзя пригласить самого себя"));
        assertTrue(host.run("/party invite Nobody").contains("Игрок Nobody не в сети"));
        host.run("/party invite Ann");
        // Declining is reported to the inviter and creates no party.
        assertTrue(as("Ann", "chatclick ОТКЛОНИТЬ").contains("[Bob] §6[Бурмалда] §r§cAnn отклонил приглашение"));
        assertNull(state().partyOf(p("Ann").getUUID()));

        as("Bob", "/party invite Ann");
        assertTrue(as("Ann", "chatclick ПРИНЯТЬ").contains("§aВы в пати!"));
        BetaState.Party party = state().partyOf(p("Bob").getUUID());
        assertSame(party, state().partyOf(p("Ann").getUUID()));
        // A base placed by either member belongs to the party, so looking it up through the other
        // member gives kind PARTY.
        base("Ann", 8, 8);
        assertEquals(BetaState.Kind.PARTY, baseOf("Bob").kind);

        // Leaving dissolves the party and takes its base (and collector) with it.
        assertTrue(as("Bob", "/party leave").contains("пати распущено"));
        assertNull(state().partyOf(p("Ann").getUUID()));
        assertNull(state().baseOfGroup(party.id));
        assertEquals(Blocks.AIR, block(8, 63, 8));
        // After the dissolution the former leader is in no party either.
        assertTrue(host.run("/party leave").contains("Вы не в пати"));
    }

    @Test
    void clanCommandsModesAndElection() {
        start("Bob", "Ann", "Cid");
        // Two bad names go into one string, one too short and one with a disallowed character;
        // split with -1 keeps trailing pieces, and n matches give n + 1 pieces, so 3 pieces minus
        // 1 proves both were refused.
        String bad = as("Bob", "/clan create Ab") + host.run("/clan create \"Bad!Name\"");
        assertEquals(2, bad.split("Название клана: 3-24 символа", -1).length - 1);
        host.run("/clan create \"Железный Лес\"");
        BetaState.Clan clan = state().clanOf(p("Bob").getUUID());
        // A one-member clan cannot found a base; at least 3 players are needed.
        assertTrue(host.run("/base create").contains("Клан слишком мал — нужно 3+ игрока"));
        host.run("/clan invite Ann");
        as("Ann", "chatclick ОТКЛОНИТЬ");
        // Declining leaves membership unchanged, which is why the owner invites again.
        assertFalse(clan.members.contains(p("Ann").getUUID()));
        as("Bob", "/clan invite Ann");
        as("Ann", "chatclick ПРИНЯТЬ");
        assertTrue(as("Ann", "/clan invite Cid").contains("Приглашать может только глава клана"));
        as("Bob", "/clan invite Cid");
        // The third member's acceptance is what announces the clan.
        assertTrue(as("Cid", "chatclick ПРИНЯТЬ").contains("Клан \"Железный Лес\" начинает своё существование!"));
        assertEquals(3, clan.members.size());

        // The clan base: its settings and wars belong to the owner.
        assertTrue(base("Bob", 0, 0).contains("База создана! §7Вид: §fклан"));
        as("Ann", "/base settings");
        // The UiAction goes out as the current client player, a member who is not the owner, so
        // the colour menu is refused.
        PacketDistributor.sendToServer(new BetaPayloads.UiAction("menu", "rgb"));
        assertEquals("§c[Бурмалда] §rЦвет клановой базы выбирает глава клана.", p("Ann").receivedChat().getLast().getString());
        assertTrue(host.run("/war declare Bob").contains("Войну объявляет глава клана"));

        // Only the owner hands the clan on, and only after confirming.
        assertTrue(as("Cid", "/clan owner Cid").contains("Передать владение может только глава клана"));
        // The plain owner command only asks for confirmation; ownership moves on the confirm form.
        as("Bob", "/clan owner Cid");
        assertEquals(p("Bob").getUUID(), clan.owner);
        as("Bob", "/clan owner Cid confirm");
        assertEquals(p("Cid").getUUID(), clan.owner);
        assertTrue(as("Bob", "/clan democracy").contains("Режим меняет глава клана"));

        // The owner's mode tile of /clan settings, run as the menu screen runs a cmd: tile.
        as("Cid", "/clan settings");
        String page = tile(menu("Cid"), "Демократия");
        Minecraft.getInstance().player.connection.sendCommand(page.substring("cmd:".length()));
        assertTrue(clan.democratic);
        // Switching to democracy opens no election, so a vote is refused until the election timer
        // passes.
        assertTrue(as("Ann", "/clan vote Bob").contains("Сейчас нет активных выборов"));

        // The election opens and closes on the tick once its (wall-clock) times are reached.
        clan.nextElectionAt = System.currentTimeMillis() - 1;
        host.tick(40);
        assertTrue(clan.electionEndsAt > System.currentTimeMillis());
        as("Ann", "/clan vote Ann");
        as("Bob", "/clan vote Ann");
        // Votes may only go to members; the three valid votes give the second player 2 and the
        // first player 1.
        assertTrue(as("Cid", "/clan vote Nobody").contains("Голосовать можно только за участника клана"));
        as("Cid", "/clan vote Bob");
        // Ending the election the same way, the tick makes the candidate with 2 votes the owner
        // and resets electionEndsAt to 0.
        clan.electionEndsAt = System.currentTimeMillis() - 1;
        host.tick(40);
        assertEquals(p("Ann").getUUID(), clan.owner);
        assertEquals(0, clan.electionEndsAt);

        as("Ann", "/clan settings");
        // substring(4) strips the same "cmd:" prefix as the democracy tile did.
        Minecraft.getInstance().player.connection.sendCommand(tile(menu("Ann"), "Авторитаризм").substring(4));
        assertFalse(clan.democratic);

        // Three members are the minimum: anyone leaving dissolves the clan.
        assertTrue(as("Bob", "/clan leave").contains("клан распущен"));
        assertNull(state().clanById(clan.id));
        assertTrue(as("Ann", "/clan leave").contains("Вы не в клане"));
    }
}
