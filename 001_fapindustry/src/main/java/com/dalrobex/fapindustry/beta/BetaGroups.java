/*
 * Manages players' groups: two-player parties and clans, with timed invites, leaving and
 * dissolution, owner hand-over and optional clan elections. Invites live only in the two static
 * maps below, keyed by the invitee. Membership, bases and clan settings are read and changed
 * through BetaState, and results are reported through BetaChat. partyInvite or clanInvite stores
 * an invite and sends clickable accept and deny commands that carry the inviter or clan id; the
 * matching accept or deny method acts only when that id matches the stored invite. Dissolving a
 * group breaks its base collector through destroyBaseOfGroup, and repeated tickElections calls
 * move each democratic clan through its election cycle.
 */
package com.dalrobex.fapindustry.beta;

import com.dalrobex.fapindustry.block.CollectorBlock;
import com.dalrobex.fapindustry.block.CollectorStructure;
import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class BetaGroups {

    /**
     * For party invites, from holds the inviter's player UUID; for clan invites it holds the clan
     * id. expiresAt is an absolute System.currentTimeMillis deadline, set 60 000 ms after sending.
     */
    private static final class Invite { UUID from; String clanName = ""; long expiresAt; }
    // приглашения по uuid приглашённого
    private static final Map<UUID, Invite> partyInvites = new HashMap<>();
    private static final Map<UUID, Invite> clanInvites = new HashMap<>();

    private BetaGroups() {}

    /* ================= ПАТИ ================= */

    /** приглашение в пати висит и не просрочено*/
    public static boolean hasPendingPartyInvite(ServerPlayer p) {
        // True only while the deadline is strictly in the future; an expired entry that is still
        // stored counts as no invite.
        Invite inv = partyInvites.get(p.getUUID());
        return inv != null && inv.expiresAt > System.currentTimeMillis();
    }

    /**
     * Same check against the separate clan map, so one player can hold a party invite and a clan
     * invite at once.
     */
    public static boolean hasPendingClanInvite(ServerPlayer p) {
        Invite inv = clanInvites.get(p.getUUID());
        return inv != null && inv.expiresAt > System.currentTimeMillis();
    }

    public static boolean inParty(ServerPlayer p) {
        // Party membership is decided by the kind of group BetaState reports, whereas inClan tests
        // clanOf for null.
        return BetaState.get(p.getServer()).groupOf(p.getUUID()).kind == BetaState.Kind.PARTY;
    }

    public static boolean inClan(ServerPlayer p) {
        return BetaState.get(p.getServer()).clanOf(p.getUUID()) != null;
    }

    /** ник по uuid — онлайн или профил-кэш*/
    public static String nameOf(MinecraftServer server, UUID uuid) {
        // With no server there is nothing to look up, so "?" is returned. An online player's
        // current name wins over the profile cache, and a UUID found in neither also gives "?".
        if(server == null)return "?";
        ServerPlayer online = server.getPlayerList().getPlayer(uuid);
        if(online != null)return online.getGameProfile().getName();
        return server.getProfileCache().get(uuid)
                .map(GameProfile::getName).orElse("?");
    }

    /**
     * Each refusal messages the inviter and returns before anything is stored. Both players must
     * be free of any party, clan or base of their own; the base check is made for the target
     * first, then for the inviter.
     */
    public static void partyInvite(MinecraftServer server, ServerPlayer from, String targetName) {
        BetaState st = BetaState.get(server);
        if(st.partyOf(from.getUUID()) != null){BetaChat.err(from, "Вы уже в пати.");return;}
        if(st.clanOf(from.getUUID()) != null){
            BetaChat.err(from, "Вы в клане — сначала покиньте клан (/clan leave), потом создавайте пати.");
            return;
        }
        // The target must be online, since the invite is delivered as chat with clickable buttons.
        ServerPlayer to = server.getPlayerList().getPlayerByName(targetName);
        if(to == null){BetaChat.err(from, "Игрок " + targetName + " не в сети.");return;}
        if(to.getUUID().equals(from.getUUID())){BetaChat.err(from, "Нельзя пригласить самого себя.");return;}
        if(st.partyOf(to.getUUID()) != null){BetaChat.err(from, targetName + " уже в пати.");return;}
        if(st.clanOf(to.getUUID()) != null){BetaChat.err(from, targetName + " в клане.");return;}
        // у кого уже есть своя база — сначала ломает коллектор
        if(st.baseOfGroup(to.getUUID()) != null){
            BetaChat.err(from, "У " + targetName + " есть своя база — пусть сначала сломает коллектор "
                    + "(он вернётся предметом).");
            return;
        }
        if(st.baseOfGroup(from.getUUID()) != null){
            BetaChat.err(from, "У вас есть соло-база — сломайте коллектор перед созданием пати "
                    + "(он вернётся предметом).");
            return;
        }
        // Stores the invite under the target's UUID, replacing any earlier party invite to that
        // player; the 60 000 ms deadline matches the 60 seconds told to the inviter.
        Invite inv = new Invite();
        inv.from = from.getUUID();
        inv.expiresAt = System.currentTimeMillis() + 60_000;
        partyInvites.put(to.getUUID(), inv);
        BetaChat.send(to, "§fИгрок §e" + from.getName().getString()
                + "§f приглашает вас в §fпати§f.");
        // The buttons run the hidden _accept and _deny subcommands with the inviter's UUID, which
        // partyAccept and partyDeny compare with the stored invite.
        to.sendSystemMessage(BetaChat.buttons("§7Принять?", List.of(
                BetaChat.ok("ПРИНЯТЬ", "/party _accept " + from.getUUID()),
                BetaChat.no("ОТКЛОНИТЬ", "/party _deny " + from.getUUID()))));
        BetaChat.send(from, "§7Приглашение отправлено §f" + targetName + "§7 (действительно 60 секунд).");
    }

    public static void partyAccept(MinecraftServer server, ServerPlayer to, UUID fromUuid) {
        Invite inv = partyInvites.get(to.getUUID());
        // A click counts only if the stored invite comes from the same inviter and its deadline
        // has not passed, so a button from a replaced or timed-out invite fails here.
        if(inv == null || !inv.from.equals(fromUuid) || inv.expiresAt < System.currentTimeMillis()){
            BetaChat.err(to, "Приглашение неактуально.");return;
        }
        // The invite is used up before the checks below, so a failed acceptance cannot be retried
        // with the same button.
        partyInvites.remove(to.getUUID());
        BetaState st = BetaState.get(server);
        ServerPlayer from = server.getPlayerList().getPlayer(fromUuid);
        // The inviter must still be online to form the party.
        if(from == null){BetaChat.err(to, "Приглашавший вышел.");return;}
        // повторные проверки — ситуация могла измениться с момента приглашения
        if(st.partyOf(from.getUUID())!=null||st.partyOf(to.getUUID())!=null
                ||st.clanOf(from.getUUID())!=null||st.clanOf(to.getUUID())!=null
                ||st.baseOfGroup(from.getUUID())!=null||st.baseOfGroup(to.getUUID())!=null){
            BetaChat.err(to, "Условия сбились — пати не создано.");return;
        }
        // The party gets a fresh random id; its two members are the inviter and the invitee.
        st.partyAdded(new BetaState.Party(UUID.randomUUID(), from.getUUID(), to.getUUID()));
        BetaChat.broadcast(server, "§f" + from.getName().getString() + " §7и§f "
                + to.getName().getString() + " §aтеперь пати§7. Права равные: "
                + "/base create, /base settings и слом коллектора у обоих.");
        BetaChat.send(from, "§aПати создано! §7База пати: §f/base create §7(§f6 чанков§7).");
        BetaChat.send(to, "§aВы в пати! §7База пати: §f/base create §7(§f6 чанков§7).");
    }

    public static void partyDeny(MinecraftServer server, ServerPlayer to, UUID fromUuid) {
        Invite inv = partyInvites.get(to.getUUID());
        // An older inviter's deny button leaves a newer invite from someone else in place.
        if(inv != null && inv.from.equals(fromUuid)){
            // Only a matching invite is removed; a mismatch or no invite at all ends the method
            // with no message to anyone.
            partyInvites.remove(to.getUUID());
            ServerPlayer from = server.getPlayerList().getPlayer(fromUuid);
            // The inviter is told only if online; the invitee's confirmation is sent either way.
            if(from != null)BetaChat.send(from, "§c" + to.getName().getString() + " отклонил приглашение в пати.");
            BetaChat.send(to, "§7Приглашение отклонено.");
        }
    }

    /**
     * A party is built from two players, so one of them leaving ends the whole party instead of
     * shrinking it.
     */
    public static void partyLeave(MinecraftServer server, ServerPlayer player) {
        BetaState st = BetaState.get(server);
        BetaState.Party pt = st.partyOf(player.getUUID());
        if(pt == null){BetaChat.err(player, "Вы не в пати.");return;}
        st.partyRemoved(pt);
        // The remaining member is taken from the party record, so they can still be found and told
        // after the party is removed from state.
        UUID other = pt.other(player.getUUID());
        BetaChat.broadcast(server, "§f" + player.getName().getString()
                + " §7покинул пати — §cпати распущено.");
        // база распущенного пати теряется, коллектор ломается
        destroyBaseOfGroup(server, pt.id, "пати распущено");
        ServerPlayer o = server.getPlayerList().getPlayer(other);
        if(o != null)BetaChat.send(o, "§cВаше пати распущено — коллектор сломан, территория свободна. "
                + "§7Предмет коллектора выпал у базы.");
    }

    /* ================= КЛАНЫ ================= */

    public static void clanCreate(MinecraftServer server, ServerPlayer owner, String name) {
        // A null name is treated as empty, and spaces at both ends are trimmed before validation,
        // so "  Wolves " is checked as the six-letter "Wolves".
        name = name == null ? "" : name.trim();
        // Length must be 3 to 24 after trimming. The pattern allows Latin letters, digits and
        // underscore through \w, plus hyphen, space and Cyrillic letters; Ё and ё are listed
        // separately because they lie outside the А-я range.
        if(name.length() < 3 || name.length() > 24 || !name.matches("[\\w\\- А-Яа-яЁё]+")){
            BetaChat.err(owner, "Название клана: 3-24 символа (буквы, цифры, пробел, - _).");
            return;
        }
        BetaState st = BetaState.get(server);
        // The creator must be free of clan, party and base, the same conditions a joining member
        // must meet.
        if(st.clanOf(owner.getUUID()) != null){BetaChat.err(owner, "Вы уже в клане.");return;}
        if(st.partyOf(owner.getUUID()) != null){
            BetaChat.err(owner, "Сначала покиньте пати (/party leave).");return;
        }
        if(st.baseOfGroup(owner.getUUID()) != null){
            BetaChat.err(owner, "Сначала сломай коллектор базы — создание клана требует быть без базы.");return;
        }
        // защита от дубликатов имени
        if(st.clanByName(name) != null){
            BetaChat.err(owner, "Клан с таким названием уже есть.");return;
        }
        // The clan gets a random id and the creator as owner, and the creator joins its members
        // before the clan is registered with BetaState.
        BetaState.Clan clan = new BetaState.Clan(UUID.randomUUID(), name, owner.getUUID());
        clan.members.add(owner.getUUID());
        st.clanAdded(clan);
        BetaChat.send(owner, "§aКлан §f" + name + " §aсоздан. §7Пока в клане меньше 3 игроков — он "
                + "формальный и без эффектов.");
        BetaChat.send(owner, "§7Приглашения: §f/clan invite [ник]");
    }

    public static void clanInvite(MinecraftServer server, ServerPlayer from, String targetName) {
        BetaState st = BetaState.get(server);
        BetaState.Clan clan = st.clanOf(from.getUUID());
        if(clan == null){BetaChat.err(from, "Вы не в клане.");return;}
        // Only the owner may invite. The contains check on this clan's members gives a clearer
        // message than the general clan-or-party check that follows.
        if(!clan.owner.equals(from.getUUID())){BetaChat.err(from, "Приглашать может только глава клана.");return;}
        ServerPlayer to = server.getPlayerList().getPlayerByName(targetName);
        if(to == null){BetaChat.err(from, "Игрок " + targetName + " не в сети.");return;}
        if(clan.members.contains(to.getUUID())){BetaChat.err(from, targetName + " уже в клане.");return;}
        if(st.clanOf(to.getUUID()) != null || st.partyOf(to.getUUID()) != null){
            BetaChat.err(from, targetName + " уже в группе.");return;
        }
        if(st.baseOfGroup(to.getUUID()) != null){
            BetaChat.err(from, "У " + targetName + " есть своя база — пусть сначала сломает коллектор.");
            return;
        }
        Invite inv = new Invite();
        // Clan invites store the clan id rather than the inviter, so the buttons carry that id and
        // the invite stays valid after an owner change.
        inv.from = clan.id;
        inv.clanName = clan.name;
        // Like party invites, it expires after 60 000 ms and replaces any earlier clan invite to
        // the same player.
        inv.expiresAt = System.currentTimeMillis() + 60_000;
        clanInvites.put(to.getUUID(), inv);
        BetaChat.send(to, "§fИгрок §e" + from.getName().getString() + " §fприглашает вас в клан §e"
                + clan.name + "§f.");
        to.sendSystemMessage(BetaChat.buttons("§7Вступаешь?", List.of(
                BetaChat.ok("ПРИНЯТЬ", "/clan _accept " + clan.id),
                BetaChat.no("ОТКЛОНИТЬ", "/clan _deny " + clan.id))));
        BetaChat.send(from, "§7Приглашение отправлено §f" + targetName + "§7.");
    }

    public static void clanAccept(MinecraftServer server, ServerPlayer to, UUID clanId) {
        Invite inv = clanInvites.get(to.getUUID());
        // Same matching and deadline rule as partyAccept, compared against the clan id.
        if(inv == null || !inv.from.equals(clanId) || inv.expiresAt < System.currentTimeMillis()){
            BetaChat.err(to, "Приглашение неактуально.");return;
        }
        clanInvites.remove(to.getUUID());
        BetaState st = BetaState.get(server);
        BetaState.Clan clan = st.clanById(clanId);
        // The clan may have been dissolved since the invite was sent, in which case clanById finds
        // nothing and the join is cancelled. The invitee is also checked again for clan, party and
        // base.
        if(clan == null || st.clanOf(to.getUUID()) != null || st.partyOf(to.getUUID()) != null
                || st.baseOfGroup(to.getUUID()) != null){
            BetaChat.err(to, "Условия сбились — вступление отменено.");return;
        }
        st.clanMemberAdded(clan, to.getUUID());
        BetaChat.send(to, "§aВы в клане §f" + clan.name + "§a!");
        // Tells every other online member, giving the member count after the join.
        for(UUID m : clan.members){
            ServerPlayer p = server.getPlayerList().getPlayer(m);
            if(p != null && !m.equals(to.getUUID())){
                BetaChat.send(p, "§f" + to.getName().getString() + " §aвступил в клан. "
                        + "§7Участников: §f" + clan.members.size());
            }
        }
        // Equality fires the announcement only on the join that brings the clan from 2 to 3
        // members; a fourth member does not repeat it.
        if(clan.members.size() == 3){
            // клан набрал 3 игроков — объявление всем
            BetaChat.broadcastRaw(server, "§6§lКлан \"" + clan.name
                    + "\" начинает своё существование!");
            // всем участникам — как поднять базу клана
            for(UUID m : clan.members){
                ServerPlayer p = server.getPlayerList().getPlayer(m);
                if(p != null)BetaChat.send(p, "§7Клановая база: §f/base create §7(§f9 чанков§7).");
            }
        }
    }

    public static void clanDeny(MinecraftServer server, ServerPlayer to, UUID clanId) {
        Invite inv = clanInvites.get(to.getUUID());
        // As for parties: an older clan's deny button leaves a newer invite in place.
        if(inv != null && inv.from.equals(clanId)){
            clanInvites.remove(to.getUUID());
            BetaChat.send(to, "§7Приглашение отклонено.");
            BetaState.Clan clan = BetaState.get(server).clanById(clanId);
            if(clan != null){
                ServerPlayer owner = server.getPlayerList().getPlayer(clan.owner);
                if(owner != null)BetaChat.send(owner, "§c" + to.getName().getString()
                        + " отклонил приглашение в клан.");
            }
        }
    }

    public static void clanLeave(MinecraftServer server, ServerPlayer player) {
        BetaState st = BetaState.get(server);
        BetaState.Clan clan = st.clanOf(player.getUUID());
        if(clan == null){BetaChat.err(player, "Вы не в клане.");return;}
        String leaverName = player.getName().getString();
        // A clan below three members is dissolved rather than shrunk: with 3 members, 3 − 1 = 2 <
        // 3, so one leaving dissolves it; with 4 members, 3 remain and the leaver is simply
        // removed.
        if(clan.members.size() - 1 < 3){
            // клан распускается, коллектор его базы ломается, как в пати
            st.clanRemoved(clan);
            // The clan's base is looked up by clan id and its collector broken, as for a dissolved
            // party.
            destroyBaseOfGroup(server, clan.id, "клан распущен");
            BetaChat.broadcast(server, "§f" + leaverName + " §7покинул клан §f" + clan.name
                    + " — §cклан распущен, коллектор сломан.");
            for(UUID m : clan.members){
                if(m.equals(player.getUUID()))continue;
                ServerPlayer p = server.getPlayerList().getPlayer(m);
                if(p != null)BetaChat.send(p, "§cКлан распущен (стало меньше "
                        + 3 + " игроков). §7Предмет коллектора выпал у базы.");
            }
            return;
        }
        // The leaver is removed first, so the owner hand-over below picks only from the remaining
        // members.
        st.clanMemberRemoved(clan, player.getUUID());
        if(clan.owner.equals(player.getUUID())){
            // главой становится первый из оставшихся участников
            UUID newOwner = clan.members.iterator().next();
            clan.owner = newOwner;
            // The owner field is changed directly on the clan, so setDirty flags the state as
            // changed.
            st.setDirty();
            BetaChat.broadcast(server, "§f" + leaverName + " §7покинул клан §f" + clan.name
                    + "§7. Новый глава: §f" + nameOf(server, newOwner));
        } else {
            BetaChat.broadcast(server, "§f" + leaverName + " §7покинул клан §f" + clan.name
                    + "§7. §7Участников: §f" + clan.members.size());
        }
    }

    // передача владения кланом; без confirm только просит подтверждение
    public static void clanOwnerTransfer(MinecraftServer server, ServerPlayer player,
                                         String toName, boolean confirm) {
        BetaState st = BetaState.get(server);
        BetaState.Clan clan = st.clanOf(player.getUUID());
        if(clan == null){BetaChat.err(player, "Вы не в клане.");return;}
        if(!clan.owner.equals(player.getUUID())){
            BetaChat.err(player, "Передать владение может только глава клана.");
            return;
        }
        // findUuid also resolves offline players through the profile cache, so ownership can go to
        // a member who is not online, as long as that UUID is in the clan's members.
        UUID toId = findUuid(server, toName);
        if(toId == null || !clan.members.contains(toId)){
            BetaChat.err(player, "Игрок " + toName + " не в вашем клане.");
            return;
        }
        // Naming oneself is rejected only after membership is confirmed, so the owner gets this
        // message rather than the membership one.
        if(toId.equals(player.getUUID())){BetaChat.err(player, "Вы уже глава.");return;}
        // Without the confirm flag, the method only prints the command to repeat, and nothing
        // changes.
        if(!confirm){
            BetaChat.send(player, "§7Подтвердите: §f/clan owner " + toName + " confirm");
            return;
        }
        clan.owner = toId;
        st.setDirty();
        BetaChat.broadcast(server, "§f" + player.getName().getString()
                + " §7передал владение кланом §f" + clan.name + " §7игроку §f" + nameOf(server, toId));
    }

    public static void clanDemocracy(MinecraftServer server, ServerPlayer player) {
        BetaState st = BetaState.get(server);
        BetaState.Clan clan = st.clanOf(player.getUUID());
        if(clan == null){BetaChat.err(player, "Вы не в клане.");return;}
        if(!clan.owner.equals(player.getUUID())){BetaChat.err(player, "Режим меняет глава клана.");return;}
        if(clan.democratic){BetaChat.err(player, "Клан уже демократичный.");return;}
        clan.democratic = true;
        // The first election opens 259 200 000 ms (3 days) from now. electionEndsAt 0 means no
        // vote is running, and old votes are dropped.
        clan.nextElectionAt = System.currentTimeMillis() + 259_200_000L;
        clan.electionEndsAt = 0;
        clan.votes.clear();
        st.setDirty();
        notifyClan(server, clan, "§aКлан стал демократичным. §7Выборы главы — раз в 3 дня, "
                + "голосование длится 1 сутки.");
    }

    public static void clanAuthoritarian(MinecraftServer server, ServerPlayer player) {
        BetaState st = BetaState.get(server);
        BetaState.Clan clan = st.clanOf(player.getUUID());
        if(clan == null){BetaChat.err(player, "Вы не в клане.");return;}
        if(!clan.owner.equals(player.getUUID())){BetaChat.err(player, "Режим меняет глава клана.");return;}
        if(!clan.democratic){BetaChat.err(player, "Клан уже авторитарный.");return;}
        clan.democratic = false;
        // Both deadlines and the votes are reset, so a later switch back to democracy starts a
        // fresh cycle; an election in progress is dropped without a result.
        clan.nextElectionAt = 0;
        clan.electionEndsAt = 0;
        clan.votes.clear();
        st.setDirty();
        notifyClan(server, clan, "§cКлан стал авторитарным. §7Выборы отменены.");
    }

    public static void clanVote(MinecraftServer server, ServerPlayer player, String forName) {
        BetaState st = BetaState.get(server);
        BetaState.Clan clan = st.clanOf(player.getUUID());
        if(clan == null){BetaChat.err(player, "Вы не в клане.");return;}
        // A vote counts only while an election is open: the clan is democratic and electionEndsAt
        // is set and not yet passed.
        if(!clan.democratic || clan.electionEndsAt <= 0 || clan.electionEndsAt < System.currentTimeMillis()){
            BetaChat.err(player, "Сейчас нет активных выборов.");return;
        }
        // The candidate may be offline but must be a clan member; voting for oneself is not
        // excluded.
        UUID target = findUuid(server, forName);
        if(target == null || !clan.members.contains(target)){
            BetaChat.err(player, "Голосовать можно только за участника клана.");return;
        }
        // Votes are keyed by voter, so voting again replaces the earlier choice instead of adding
        // a second vote.
        clan.votes.put(player.getUUID(), target);
        st.setDirty();
        BetaChat.send(player, "§aГолос отдан за §f" + nameOf(server, target) + "§a.");
    }

    /** выборы главы: раз в 3 дня открывается голосование длиной в сутки, победитель — max голосов. дёргается тиком*/
    public static void tickElections(MinecraftServer server) {
        long now = System.currentTimeMillis();
        BetaState st = BetaState.get(server);
        for (BetaState.Clan clan : st.clans) {
            if(!clan.democratic)continue;
            // Opening phase: no election is running and the scheduled time has come. The voting
            // window is 86 400 000 ms (one day) and starts with no votes.
            if(clan.electionEndsAt == 0 && clan.nextElectionAt > 0 && now >= clan.nextElectionAt){
                clan.electionEndsAt = now + 86_400_000L;
                clan.votes.clear();
                st.setDirty();
                notifyClan(server, clan, "§6Выборы главы клана §f" + clan.name
                        + " §6открыты на 24 часа! §7Голос: §f/clan vote [ник]");
            } else if(clan.electionEndsAt > 0 && now >= clan.electionEndsAt){
                Map<UUID, Integer> tally = new HashMap<>();
                // Counts votes per candidate; for example, votes A→C, B→C and C→A give C = 2 and A
                // = 1.
                for(UUID cand : clan.votes.values())tally.merge(cand, 1, Integer::sum);
                UUID winner = null; int best = 0;
                // Only a strictly higher count replaces the leader, so among tied candidates the
                // first met in HashMap iteration order wins, and that order is unspecified. With
                // the tally above, C wins with 2.
                for(Map.Entry<UUID, Integer> e : tally.entrySet())
                    if(e.getValue() > best){best = e.getValue();winner = e.getKey();}
                String result;
                // With no votes, the current owner stays in place.
                if(winner == null){
                    result = "§7голосов нет — глава остаётся §f" + nameOf(server, clan.owner);
                } else {
                    clan.owner = winner;
                    result = "§aновый глава — §f" + nameOf(server, winner) + " §a(" + best + " гол(о)сов)";
                }
                clan.electionEndsAt = 0;
                // Either way the election closes, and the next one is scheduled three days after
                // this close, not after the previous opening.
                clan.nextElectionAt = now + 259_200_000L;
                clan.votes.clear();
                st.setDirty();
                notifyClan(server, clan, "§6Выборы в клане §f" + clan.name + " §6закончены: "
                        + result);
            }
        }
    }

    /** онлайн-uuid либо profile-cache — для vote/owner даже для ушедших игроков*/
    public static UUID findUuid(MinecraftServer server, String name) {
        // An online player's UUID is preferred; otherwise the profile cache is asked, and null
        // means neither knows the name.
        ServerPlayer online = server.getPlayerList().getPlayerByName(name);
        if(online != null)return online.getUUID();
        return server.getProfileCache().get(name).map(GameProfile::getId).orElse(null);
    }

    /** ломает коллектор базы группы, если он ещё стоит, и сообщает о потере базы*/
    public static void destroyBaseOfGroup(MinecraftServer server, UUID groupId, String reason) {
        BetaState st = BetaState.get(server);
        BetaState.Base base = st.baseOfGroup(groupId);
        // Does nothing if no base is registered under the given id.
        if(base == null)return;
        ServerLevel overworld = server.overworld();
        // collectorPos is stored as a packed long and unpacked with BlockPos.of; the collector is
        // looked for only in the overworld.
        BlockPos core = BlockPos.of(base.collectorPos);
        // The block is broken only if a CollectorBlock still stands there, so any other block at
        // that spot is left alone; BetaWars.onBaseLost is called in both cases.
        if(overworld.getBlockState(core).getBlock() instanceof CollectorBlock)
            CollectorStructure.destroy(overworld, core, null);
        BetaWars.onBaseLost(server, base, reason);
    }

    private static void notifyClan(MinecraftServer server, BetaState.Clan clan, String msg) {
        // Sends only to online members; offline members miss the message.
        for(UUID m : clan.members){
            ServerPlayer p = server.getPlayerList().getPlayer(m);
            if(p != null)BetaChat.send(p, msg);
        }
    }
}
